/*
 * Lists the runs that were saved. After binding views, creating the DAO and setting up the title
 * bar, it loads the history through getAllRunData, which first matches database records against
 * files in the run data folder, each file being named after a record's date. Records with no file
 * are deleted from the database, then files with no remaining record are deleted from disk. When
 * records remain, the empty view is hidden and the list shows them, and tapping a row opens
 * RunPathActivity with that record's id.
 */
package com.caltenex.band.my.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caltenex.band.my.R;
import com.caltenex.band.my.entity.RunRecord;
import com.caltenex.band.my.db.dao.RunRecordDao;
import com.caltenex.band.my.db.dao.achievement.RunRecordDaoImpl;
import com.caltenex.band.my.ui.adapter.RunHistoryAdapter;
import com.caltenex.band.my.ui.base.CrpBaseActivity;
import com.caltenex.band.my.ui.widgets.TitleBar;
import com.caltenex.band.my.utils.GlobalVariable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 跑步历史记录列表界面
 */

public class RunHistoryActivity extends CrpBaseActivity {

    @BindView(R.id.tb_history_title)
    TitleBar tbHistoryTitle;
    @BindView(R.id.ll_run_none)
    LinearLayout llRunNone;
    @BindView(R.id.lv_run_data)
    ListView lvRunData;

    /**
     * Kept so the item click listener can build intents and start activities.
     */
    private Context context;
    private RunRecordDao runRecordDao;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_run_history);
        ButterKnife.bind(this);

        context = this;
        runRecordDao = new RunRecordDaoImpl();
        initTitleBar();
        initRunHistory();
    }

    private void initTitleBar() {
        tbHistoryTitle.setTitleContent(getString(R.string.run_history));
        tbHistoryTitle.setTitleTextColor(getResources().getColor(R.color.dark_grey));
        tbHistoryTitle.setLeftAreaContext(R.drawable.btn_back_selector, null);
        tbHistoryTitle.setOnLeftClickListener(new TitleBar.OnLeftClickListener() {
            @Override
            public void onLeftClick(int viewId) {
                finish();
            }
        });
    }

    private void initRunHistory() {
        final List<RunRecord> allRunData = getAllRunData();
        // Null means no records or no files; in that case the empty view stays as laid out and no
        // adapter is set.
        if (allRunData != null && allRunData.size() > 0) {
            llRunNone.setVisibility(View.GONE);

            RunHistoryAdapter adapter = new RunHistoryAdapter(context, allRunData);
            lvRunData.setAdapter(adapter);
            lvRunData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    Intent intent = new Intent();
                    intent.setClass(context, RunPathActivity.class);
                    // The list position indexes allRunData directly because the adapter was built
                    // from the same list; RunPathActivity reads the id back as a long under
                    // RUN_DATA_ID.
                    intent.putExtra(RunPathActivity.RUN_DATA_ID, allRunData.get(position).getId());
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * 获取所有跑步数据
     * 以数据库记录为准，本地跑步数据若不存在则删除数据库记录，无对应记录的本地文件也会被删除
     */
    private List<RunRecord> getAllRunData() {
        List<RunRecord> runRecordList = runRecordDao.getAllRunRecord();
        // With no records this returns before touching the folder, so files are not cleaned up in
        // that case.
        if (runRecordList == null || runRecordList.size() <= 0) {
            return null;
        }

        // listFiles returns null when the path is not a directory or cannot be read; with no
        // files, records are left in the database and nothing is shown.
        File[] files = new File(GlobalVariable.RUN_DATA_PATH).listFiles();
        if(files == null || files.length <= 0){
            return null;
        }

        List<RunRecord> delRecoreList = new ArrayList<>();

        for (RunRecord record : runRecordList) {
            boolean isFindMatchFile = false;
            for (File file : files) {
                // A record matches when a file name equals its date written as a decimal number,
                // for example a date of 1500000000000 matches the file "1500000000000".
                if(TextUtils.equals(file.getName(), String.valueOf(record.getDate()))){
                    isFindMatchFile = true;
                }
            }
             if(!isFindMatchFile){
                 runRecordDao.deleteRunRecord(record);  // 删除数据库记录
                 delRecoreList.add(record);
            }
        }

        // Records are collected and removed after the loop, since removing from runRecordList
        // inside its own for-each loop would throw ConcurrentModificationException.
        if(delRecoreList != null && delRecoreList.size() > 0){
            runRecordList.removeAll(delRecoreList);
        }

        // This pass uses the trimmed list, so it deletes only files that no remaining record
        // names.
        for (File file : files) {
            boolean isRecoreMatchFile = false;
            for (RunRecord record : runRecordList) {
                if(TextUtils.equals(file.getName(), String.valueOf(record.getDate()))){
                    isRecoreMatchFile = true;
                }
            }
            if(!isRecoreMatchFile){
                file.delete();
            }
        }

        return runRecordList;
    }


}

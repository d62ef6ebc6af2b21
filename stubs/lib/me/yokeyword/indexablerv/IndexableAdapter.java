package me.yokeyword.indexablerv;

import android.icu.text.Transliterator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for indexablerv's IndexableAdapter (me.yokeyword.indexablerv, not served here). It
 * sorts the items by the Latin spelling of their index text (Chinese is spelt in pinyin), groups
 * them under the spelling's first letter ("#" for anything else, placed last) and shows each group
 * as a title row followed by its content rows in the {@link IndexableLayout}'s list. Subclasses make
 * and fill the two kinds of row.
 */
public abstract class IndexableAdapter<T extends IndexableEntity> {

    public interface IndexCallback<T> {
        void onFinished(List<T> datas);
    }

    public interface OnItemContentClickListener<T> {
        void onItemClick(View v, int originalPosition, int currentPosition, T entity);
    }

    private static final int TYPE_TITLE = 0;
    private static final int TYPE_CONTENT = 1;
    private static final Transliterator TO_LATIN = Transliterator.getInstance("Han-Latin; Latin-ASCII");

    /**
     * Rows in display order: a String for a title row, an Integer (position in the given list) for
     * a content row.
     */
    private final List<Object> rows = new ArrayList<>();
    private List<T> datas = new ArrayList<>();
    private OnItemContentClickListener<T> onItemContentClickListener;

    final RecyclerView.Adapter<RecyclerView.ViewHolder> recyclerAdapter =
            new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                @Override
                public int getItemViewType(int position) {
                    return rows.get(position) instanceof String ? TYPE_TITLE : TYPE_CONTENT;
                }

                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    if (viewType == TYPE_TITLE) {
                        return onCreateTitleViewHolder(parent);
                    }
                    final RecyclerView.ViewHolder holder = onCreateContentViewHolder(parent);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int currentPosition = holder.getAdapterPosition();
                            if (onItemContentClickListener != null && currentPosition != RecyclerView.NO_POSITION) {
                                int originalPosition = (Integer) rows.get(currentPosition);
                                onItemContentClickListener.onItemClick(v, originalPosition, currentPosition,
                                        datas.get(originalPosition));
                            }
                        }
                    });
                    return holder;
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    Object row = rows.get(position);
                    if (row instanceof String) {
                        onBindTitleViewHolder(holder, (String) row);
                    } else {
                        onBindContentViewHolder(holder, datas.get((Integer) row));
                    }
                }

                @Override
                public int getItemCount() {
                    return rows.size();
                }
            };

    public abstract RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent);

    public abstract void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle);

    public abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, T entity);

    /**
     * Indexes the items, shows them, then hands the callback the items in display order.
     */
    public void setDatas(final List<T> datas, IndexCallback<T> callback) {
        // Indexing runs on the calling thread and the callback fires before setDatas returns,
        // unlike indexablerv, which indexes on a background thread and calls back later.
        this.datas = datas;
        final List<String> spellings = new ArrayList<>();
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            spellings.add(TO_LATIN.transliterate(datas.get(i).getFieldIndexBy()).toUpperCase(Locale.ROOT));
            order.add(i);
        }
        Collections.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                String letterA = letterOf(spellings.get(a));
                String letterB = letterOf(spellings.get(b));
                if (!letterA.equals(letterB)) {
                    return "#".equals(letterA) ? 1 : "#".equals(letterB) ? -1 : letterA.compareTo(letterB);
                }
                return spellings.get(a).compareTo(spellings.get(b));
            }
        });

        rows.clear();
        List<T> sorted = new ArrayList<>();
        String currentLetter = null;
        for (Integer position : order) {
            String letter = letterOf(spellings.get(position));
            if (!letter.equals(currentLetter)) {
                rows.add(letter);
                currentLetter = letter;
            }
            rows.add(position);
            sorted.add(datas.get(position));
        }
        recyclerAdapter.notifyDataSetChanged();
        callback.onFinished(sorted);
    }

    public void setOnItemContentClickListener(OnItemContentClickListener<T> listener) {
        this.onItemContentClickListener = listener;
    }

    private static String letterOf(String spelling) {
        char first = spelling.isEmpty() ? '#' : spelling.charAt(0);
        return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
    }
}

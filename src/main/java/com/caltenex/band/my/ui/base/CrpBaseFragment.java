/*
 * Mirrors every fragment lifecycle callback, from attach to detach, into a BehaviorSubject and
 * exposes it through RxLifecycle's provider methods. It also defines the int states of the
 * pull-to-sync header. The subject holds the latest event, which bindToLifecycle maps to a
 * matching end event.
 */
package com.caltenex.band.my.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.trello.rxlifecycle.LifecycleProvider;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.RxLifecycle;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.trello.rxlifecycle.android.RxLifecycleAndroid;

import me.yokeyword.fragmentation.SupportFragment;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * Base of every fragment: Fragmentation's SupportFragment (start, pop, lazy init, Back) that is
 * also RxLifecycle's {@code LifecycleProvider<FragmentEvent>}, so a request composed with
 * {@code bindUntilEvent(FragmentEvent.DESTROY)} stops when the fragment is destroyed.
 */
public class CrpBaseFragment extends SupportFragment implements LifecycleProvider<FragmentEvent> {

    /**
     * States of the pull-to-sync header, carried by PullRefreshStateEvent.
     */
    public static final int UI_RESET = 0;
    public static final int REFRESH_PREPARE = 1;
    public static final int REFRESH_BEGIN = 2;
    public static final int REFRESH_COMPLETE = 3;

    private final BehaviorSubject<FragmentEvent> lifecycleSubject = BehaviorSubject.create();

    @Override
    @NonNull
    @CheckResult
    public final Observable<FragmentEvent> lifecycle() {
        return lifecycleSubject.asObservable();
    }

    @Override
    @NonNull
    @CheckResult
    public final <T> LifecycleTransformer<T> bindUntilEvent(@NonNull FragmentEvent event) {
        // Ends the stream at the first emission of the given event, whatever the current state.
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    @Override
    @NonNull
    @CheckResult
    public final <T> LifecycleTransformer<T> bindToLifecycle() {
        // Ends at the opposite of the latest event: CREATE_VIEW ends at DESTROY_VIEW, START at
        // STOP, RESUME at PAUSE, and STOP at DESTROY_VIEW.
        return RxLifecycleAndroid.bindFragment(lifecycleSubject);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        lifecycleSubject.onNext(FragmentEvent.ATTACH);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // CREATE_VIEW is sent here rather than in onCreateView. A stream bound with
        // bindToLifecycle inside onCreateView therefore still sees CREATE, so it lives until
        // DESTROY and outlives the view.
        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleSubject.onNext(FragmentEvent.START);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleSubject.onNext(FragmentEvent.RESUME);
    }

    @Override
    public void onPause() {
        // Teardown events are sent before super, so streams bound until them finish while the
        // fragment is still in the state they expect.
        lifecycleSubject.onNext(FragmentEvent.PAUSE);
        super.onPause();
    }

    @Override
    public void onStop() {
        lifecycleSubject.onNext(FragmentEvent.STOP);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Sent before the view goes, so streams that touch bound views stop first.
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        lifecycleSubject.onNext(FragmentEvent.DETACH);
        super.onDetach();
    }
}

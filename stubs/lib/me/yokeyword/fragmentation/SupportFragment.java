package me.yokeyword.fragmentation;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Stand-in for Fragmentation's SupportFragment (me.yokeyword.fragmentation, not served here).
 * A support Fragment that starts and pops fragments in its own container with plain transactions,
 * calls {@link #onLazyInitView} once, the first time it is visible (not hidden and, inside a
 * ViewPager, its page is the current one), and may take Back in {@link #onBackPressedSupport()}.
 */
public class SupportFragment extends Fragment {

    private boolean lazyInitDone;

    /**
     * Adds the fragment to this one's container, hides this one, and puts the step on the back
     * stack so {@link #pop()} or Back returns here.
     */
    public void start(SupportFragment toFragment) {
        String tag = toFragment.getClass().getName();
        getFragmentManager().beginTransaction()
                .add(getId(), toFragment, tag)
                .hide(this)
                .addToBackStack(tag)
                .commit();
    }

    /**
     * Returns to the fragment that started this one.
     */
    public void pop() {
        getFragmentManager().popBackStack();
    }

    /**
     * Called once, the first time the fragment is visible; its views exist by then.
     */
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
    }

    /**
     * Returns true when this fragment has handled Back; false lets the activity handle it.
     */
    public boolean onBackPressedSupport() {
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!isHidden() && getUserVisibleHint()) {
            lazyInit(savedInstanceState);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && getView() != null) {
            lazyInit(null);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getView() != null && !isHidden()) {
            lazyInit(null);
        }
    }

    private void lazyInit(Bundle savedInstanceState) {
        if (!lazyInitDone) {
            lazyInitDone = true;
            onLazyInitView(savedInstanceState);
        }
    }

    /**
     * Offers Back to the visible child fragment first, then to this one.
     */
    boolean dispatchBackPressedSupport() {
        SupportFragment child = getTopFragment(getChildFragmentManager());
        return (child != null && child.dispatchBackPressedSupport()) || onBackPressedSupport();
    }

    /**
     * The last added fragment of the manager that is a SupportFragment and not hidden, or null.
     */
    static SupportFragment getTopFragment(FragmentManager fragmentManager) {
        List<Fragment> fragments = fragmentManager.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof SupportFragment && fragment.isAdded() && !fragment.isHidden()) {
                return (SupportFragment) fragment;
            }
        }
        return null;
    }
}

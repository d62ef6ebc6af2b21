package me.yokeyword.fragmentation;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

/**
 * Stand-in for Fragmentation's SupportActivity (me.yokeyword.fragmentation, not served here).
 * An AppCompatActivity that loads, shows, hides and finds its fragments with plain transactions on
 * the support FragmentManager, each tagged with its class name. Back goes to the top visible
 * fragment first, then to {@link #onBackPressedSupport()}.
 */
public class SupportActivity extends AppCompatActivity {

    /**
     * Adds the root fragment to the container as the first back stack entry, so a started fragment
     * makes the count 2 and Back pops it.
     */
    public void loadRootFragment(int containerId, SupportFragment toFragment) {
        String tag = toFragment.getClass().getName();
        getSupportFragmentManager().beginTransaction()
                .add(containerId, toFragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    /**
     * Adds every fragment to the container and hides all but the one at showPosition. Tabs are
     * switched later with {@link #showHideFragment}; none of this goes on the back stack.
     */
    public void loadMultipleRootFragment(int containerId, int showPosition, SupportFragment... toFragments) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < toFragments.length; i++) {
            SupportFragment fragment = toFragments[i];
            transaction.add(containerId, fragment, fragment.getClass().getName());
            if (i != showPosition) {
                transaction.hide(fragment);
            }
        }
        transaction.commit();
    }

    /**
     * Hides one fragment and shows the other. Hiding comes first, so the same fragment given twice
     * stays shown.
     */
    public void showHideFragment(SupportFragment showFragment, SupportFragment hideFragment) {
        getSupportFragmentManager().beginTransaction()
                .hide(hideFragment)
                .show(showFragment)
                .commit();
    }

    @SuppressWarnings("unchecked")
    public <T extends SupportFragment> T findFragment(Class<T> fragmentClass) {
        return (T) getSupportFragmentManager().findFragmentByTag(fragmentClass.getName());
    }

    @Override
    public void onBackPressed() {
        SupportFragment top = SupportFragment.getTopFragment(getSupportFragmentManager());
        if (top != null && top.dispatchBackPressedSupport()) {
            return;
        }
        onBackPressedSupport();
    }

    /**
     * Back that no fragment took: pops the top started fragment, or closes the activity at the root
     * (one back stack entry or none).
     */
    public void onBackPressedSupport() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStack();
        } else {
            finish();
        }
    }
}

/*
 * Adds, replaces and removes imkit fragments in a FragmentManager. Each add or replace is a single
 * transaction committed with commitAllowingStateLoss; an IllegalStateException is logged, not
 * thrown. When a current fragment is given, the new fragment goes into that fragment's container.
 * Otherwise it goes into android.R.id.content. Tags come from BaseFragment.generateTag, and
 * removeFragment uses the removed fragment's tag both to pop back stack entries and to find
 * leftovers.
 */
package ctrip.android.imkit.manager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import ctrip.android.imkit.R;
import ctrip.android.imkit.fragment.BaseFragment;
import ctrip.foundation.util.LogUtil;

public class FragmentExChangeManager
{
	/**
	 * 增加一个fragment
	 */
	public static void addFragment(FragmentManager fm, BaseFragment addedFragment, boolean hasAnimation)
	{
		// Passing null as the current fragment puts the new fragment at the content root, with no
		// back stack entry.
		addFragment(fm, addedFragment, null, hasAnimation);
	}
	
	/**
	 * 增加一个fragment
	 */
	public static void addFragment(FragmentManager fm, BaseFragment addedFragment, BaseFragment thisFragment, boolean hasAnimation)
	{
	    try 
	    {
			FragmentTransaction ft = fm.beginTransaction();
            if (hasAnimation)
            {
                // The four animations are, in order, enter, exit, pop-enter and pop-exit.
                ft.setCustomAnimations(R.anim.imkit_anim_fragment_in, R.anim.imkit_anim_fragment_out, R.anim.imkit_anim_fragment_close_in, R.anim.imkit_anim_fragment_close_out);
            }
            if(thisFragment != null)
            {
                // Hiding rather than removing keeps the current fragment alive, so it shows again
                // when this back stack entry is popped.
                ft.hide(thisFragment);
                // The back stack entry is named with the new fragment's tag, which is the name
                // removeFragment later pops by.
                ft.addToBackStack(addedFragment.generateTag());	
                ft.add(thisFragment.getId(), addedFragment, addedFragment.generateTag());
            }
            else
            {
                ft.add(android.R.id.content, addedFragment, addedFragment.generateTag());
            }
            
            ft.commitAllowingStateLoss();
	    } catch (IllegalStateException e) 
        {
            LogUtil.e("error when add fragment", e);
        }
	    
	}
	
	/**
	 * Replaces with no animation and no back stack entry, so the fragments previously in the
	 * container are not restored by back navigation.
	 */
	public static void replaceFragment(FragmentManager fm, BaseFragment addedFragment, BaseFragment thisFragment){
	    try 
        {
            FragmentTransaction ft = fm.beginTransaction();
            if(thisFragment != null)
            {
                
                ft.replace(thisFragment.getId(), addedFragment, addedFragment.generateTag());
            }
            else
            {
                ft.add(android.R.id.content, addedFragment, addedFragment.generateTag());
            }
            
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) 
        {
            LogUtil.e("error when replace fragment", e);
        }
        
	}
	
	/**
      * 移除fragment
      * @param fm
      * @param thisFragment the fragment to be removed.
      * */
	
	public static void removeFragment(FragmentManager fm, Fragment thisFragment)
	{
	    // thisFragment must be non-null, because its tag is read right away.
	    if(fm == null){
            return;
        }
	    String tag = thisFragment.getTag();
        if(fm != null)
        {
            try
            {
                // Pops back to, and including, the entry named with this tag, but only while a
                // fragment with that tag is attached.
                if(fm.findFragmentByTag(tag) != null)
                    fm.popBackStack(tag,
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            catch(Exception e)
            {
                LogUtil.e("error when pop back stack", e);
            }
        }
        try
        {
            FragmentTransaction transaction = fm
                    .beginTransaction();
            transaction.remove(thisFragment);
            transaction.commitAllowingStateLoss();
            // Runs the removal immediately, so the lookup below sees the result instead of a
            // pending state.
            fm.executePendingTransactions();
            Fragment exitstingFragMent = fm.findFragmentByTag(tag);
            // If a fragment still carries the same tag, it is removed in a second transaction,
            // also executed at once.
            if(exitstingFragMent != null)
            {
                transaction = fm.beginTransaction();
                transaction.remove(exitstingFragMent);
                transaction.commitAllowingStateLoss();
                fm.executePendingTransactions();
            }
        }
        catch(Exception e)
        {
            LogUtil.e("error when remove fragment", e);
        }
	}
}

/*
 * FragmentStatePagerAdapter that serves pages from a fragment list with optional titles; the
 * titled constructor goes through setFragments, which removes the adapter's previous fragments
 * from the manager before replacing the list.
 */
package com.hazz.kotlinmvp.base

import android.annotation.SuppressLint
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

class BaseFragmentAdapter : FragmentStatePagerAdapter {
    /**
     * Starts empty, so when the titled constructor calls setFragments there is nothing to remove.
     */
    private var fragmentList:List<Fragment>? = ArrayList()
    private var mTitles:List<String>? = null

    constructor(fm: FragmentManager, fragmentList:List<Fragment>) : super(fm) {
        this.fragmentList = fragmentList
    }

    constructor(fm: FragmentManager, fragmentList:List<Fragment>, mTitles:List<String>) : super(fm) {
        this.mTitles = mTitles;
        setFragments(fm,fragmentList,mTitles);
    }

    // Removes the previously held fragments from the manager before swapping in the new list
    @SuppressLint("CommitTransaction")
    private fun setFragments(fm: FragmentManager, fragments:List<Fragment>, mTitles:List<String>){
        this.mTitles = mTitles;
        if(this.fragmentList!=null) {
            val ft = fm.beginTransaction();
            for (fragment in this.fragmentList!!) {
                ft.remove(fragment);
            }
            ft.commitAllowingStateLoss()
            // Runs the removal at once, so the old fragments are gone before notifyDataSetChanged
            // rebuilds the pages.
            fm.executePendingTransactions();
        }
        this.fragmentList = fragments;
        notifyDataSetChanged();
    }

    override fun getPageTitle(position: Int): CharSequence {
        // Without titles every page title is empty; with titles, the list needs an entry for each
        // position or get throws.
        return if(mTitles!=null)mTitles!!.get(position) else ""
    }

    override fun getItem(position: Int): Fragment {
        return fragmentList!![position]
    }

    override fun getCount(): Int  = fragmentList!!.size

}

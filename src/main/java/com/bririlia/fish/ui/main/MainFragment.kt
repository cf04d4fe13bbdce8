/*
 * Shows three child pages in a swipeable pager and keeps them in step with a row of radio buttons.
 * Selecting a page, whether by swiping or in code, checks the radio button at the same index.
 * Tapping a button moves the pager to its page. The page order in the fragment list, the button
 * order in the group and the indices in the click handlers must all match.
 */
package com.bririlia.fish.ui.main

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bririlia.fish.R
import com.bririlia.fish.base.BaseFragment
import com.bririlia.fish.ui.main.contract.MainContract
import com.bririlia.fish.ui.main.presenter.MainPresenter
import com.jakewharton.rxbinding2.support.v4.view.RxViewPager

@SuppressLint("CheckResult")
class MainFragment : BaseFragment<MainContract.Presenter>(), MainContract.View {

    /**
     * Set in initView and kept so the pager's page list stays reachable through the fragment's
     * lifetime.
     */
    private lateinit var adapter: MyFragAdapter

    override fun initPresenter(): MainContract.Presenter = MainPresenter(this)

    @SuppressLint("AutoDispose")
    override fun initView(view: View, savedInstanceState: Bundle?) {
        // List order fixes the page index: home is 0, center is 1 and my is 2.
        val mFragments = ArrayList<Fragment>()
        val homeFragment = HomeFragment()
        mFragments.add(homeFragment)

        val centerFragment = CenterFragment()
        mFragments.add(centerFragment)

        val myFragment = MyFragment()
        mFragments.add(myFragment)

        // The child fragment manager is used because these pages live inside this fragment, not
        // directly in the activity.
        adapter = MyFragAdapter(childFragmentManager, mFragments)
        requireView().findViewById<ViewPager>(R.id.container).adapter = adapter

        try {
            // RxBinding's page-selection stream also emits the current item on subscribe, so the
            // matching button is checked at once. getChildAt uses the page index directly as the
            // button's position in the group.
            RxViewPager.pageSelections(requireView().findViewById<ViewPager>(R.id.container))
                .subscribe { v ->
                    (requireView().findViewById<RadioGroup>(R.id.main_rg).getChildAt(v) as RadioButton).isChecked = true
                }
        } catch (e: IllegalStateException) {
        }

        // Starts on the first page with no scroll animation.
        requireView().findViewById<ViewPager>(R.id.container).setCurrentItem(0, false)
        // With three pages, a limit of 3 pages on each side keeps every page alive, so swiping
        // never destroys and rebuilds one.
        requireView().findViewById<ViewPager>(R.id.container).offscreenPageLimit = 3
        // Button taps scroll with animation, and the page listener then checks the same button
        // again.
        requireView().findViewById<RadioButton>(R.id.main_rb_home).setOnClickListener {
            requireView().findViewById<ViewPager>(R.id.container).setCurrentItem(0, true)
        }
        requireView().findViewById<RadioButton>(R.id.main_rb_center).setOnClickListener {
            requireView().findViewById<ViewPager>(R.id.container).setCurrentItem(1, true)
        }
        requireView().findViewById<RadioButton>(R.id.main_rb_my).setOnClickListener {
            requireView().findViewById<ViewPager>(R.id.container).setCurrentItem(2, true)
        }
    }

    override fun getFragmentLayoutID(): Int = R.layout.fragment_main

    /**
     * Returns the prebuilt fragment instances by position, and the page count is the list size.
     */
    inner class MyFragAdapter(fm: FragmentManager, private val mFragments: List<Fragment>) :
        FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return mFragments[position]
        }

        override fun getCount(): Int {
            return mFragments.size
        }
    }
}

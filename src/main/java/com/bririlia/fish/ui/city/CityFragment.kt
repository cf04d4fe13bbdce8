/*
 * Lets the user pick an address level by level from a list of regions. On start it clears five id
 * and name slots held by MainActivity and asks the presenter for provinces. Each tap stores the
 * tapped entry in the next slot and asks for the entries under it. Results come back through
 * doProvinceBack, which refills the same list and adapter, or leaves the screen once a level has
 * no entries.
 */
package com.bririlia.fish.ui.city

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bririlia.fish.MainActivity
import com.bririlia.fish.R
import com.bririlia.fish.base.BaseFragment
import com.bririlia.fish.model.response.ProvinceResponse
import com.bririlia.fish.ui.city.adapter.ProvinceAdapter
import com.bririlia.fish.ui.city.contract.CityContract
import com.bririlia.fish.ui.city.presenter.CityPresenter

class CityFragment : BaseFragment<CityContract.Presenter>(), CityContract.View {
    override fun initPresenter(): CityContract.Presenter {
        return CityPresenter(this)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {

        // Sizes the placeholder view to the status bar height so the content starts below it.
        val layoutParams = requireView().findViewById<View>(R.id.statusBarView).layoutParams
        layoutParams.height = getStatusBarHeight()
        requireView().findViewById<View>(R.id.statusBarView).layoutParams = layoutParams

        requireView().findViewById<TextView>(R.id.tvBack).setOnClickListener {
            activity!!.onBackPressed()
        }

        (getActivity() as MainActivity).addressId[0] = ""
        (getActivity() as MainActivity).addressId[1] = ""
        (getActivity() as MainActivity).addressId[2] = ""
        (getActivity() as MainActivity).addressId[3] = ""
        (getActivity() as MainActivity).addressId[4] = ""
        (getActivity() as MainActivity).addressName[0] = ""
        (getActivity() as MainActivity).addressName[1] = ""
        (getActivity() as MainActivity).addressName[2] = ""
        (getActivity() as MainActivity).addressName[3] = ""
        (getActivity() as MainActivity).addressName[4] = ""

        // The adapter holds this same list instance, so refills must change its contents rather
        // than replace it.
        pAdapter = ProvinceAdapter(getMContext(), R.layout.item_city, list)
                .apply {
                    setOnItemClickListener { _, _, position ->
                        (getActivity() as MainActivity).addressId[index]=list[position].id
                        (getActivity() as MainActivity).addressName[index]=list[position].name
                        // Example: with index 0, tapping row 2 writes that row's id and name into
                        // slot 0, moves index to 1 and loads the entries under that id.
                        index++
                         getMPresenter().doCity(list[position].id)
                    }
                }
        requireView().findViewById<RecyclerView>(R.id.rvData).layoutManager = LinearLayoutManager(getMContext())
        requireView().findViewById<RecyclerView>(R.id.rvData).adapter = pAdapter

        getMPresenter().doProvince()
    }

    override fun getFragmentLayoutID(): Int {
        return R.layout.fragment_city
    }

    private var pAdapter: ProvinceAdapter? = null
    val list: MutableList<ProvinceResponse> = mutableListOf()
    /**
     * Slot in MainActivity's address arrays that the next tap fills; within this fragment it only
     * counts up from 0.
     */
    var index=0
    override fun doProvinceBack(data: List<ProvinceResponse>) {
        // An empty result means the last choice has no sub-level, so it sets hasReChoose on
        // MainActivity and goes back; the list below is still cleared and refreshed.
        if(data.isEmpty()){
            (getActivity() as MainActivity).hasReChoose = true
            getMActivity().onBackPressed()
        }
        list.clear()
        list.addAll(data)
        pAdapter!!.notifyDataSetChanged()
    }

}

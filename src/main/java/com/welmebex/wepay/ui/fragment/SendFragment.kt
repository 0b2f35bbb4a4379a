package com.welmebex.wepay.ui.fragment

import androidx.lifecycle.ViewModelProvider
import com.welmebex.wepay.ui.viewModel.SendViewModel

/** 发出的红包 */
class SendFragment : RecordListFragment() {
    override fun load(pageIndex: Int) {
        // The ViewModel is scoped to this fragment and reused for every page.
        ViewModelProvider(this).get(SendViewModel::class.java).getData(this, pageIndex)
    }
}

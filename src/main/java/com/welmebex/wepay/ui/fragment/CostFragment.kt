/*
 * Lists expense records, one page per call, through a CostViewModel scoped to this fragment.
 */
package com.welmebex.wepay.ui.fragment

import androidx.lifecycle.ViewModelProvider
import com.welmebex.wepay.ui.viewModel.CostViewModel

/** 支出 */
class CostFragment : RecordListFragment() {
    override fun load(pageIndex: Int) {
        ViewModelProvider(this).get(CostViewModel::class.java).getData(this, pageIndex)
    }
}

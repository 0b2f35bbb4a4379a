/*
 * Lists income records, one page per call, through an IncomeViewModel scoped to this fragment.
 */
package com.welmebex.wepay.ui.fragment

import androidx.lifecycle.ViewModelProvider
import com.welmebex.wepay.ui.viewModel.IncomeViewModel

/** 收入 */
class IncomeFragment : RecordListFragment() {
    override fun load(pageIndex: Int) {
        ViewModelProvider(this).get(IncomeViewModel::class.java).getData(this, pageIndex)
    }
}

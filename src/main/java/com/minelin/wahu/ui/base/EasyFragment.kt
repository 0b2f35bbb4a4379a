package com.minelin.wahu.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * A fragment that inflates [inflateLayoutId] once and keeps that view; when it is shown again the
 * kept view is reused and [onActivityCreated] gets createView false.
 */
abstract class EasyFragment : Fragment() {

    private var mRootView: View? = null
    private var createView = false

    abstract fun inflateLayoutId(): Int

    abstract fun onActivityCreated(savedInstanceState: Bundle?, createView: Boolean)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = mRootView
        if (root == null) {
            mRootView = inflater.inflate(inflateLayoutId(), container, false)
            createView = true
        } else {
            (root.parent as? ViewGroup)?.removeView(root)
            createView = false
        }
        return mRootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // createView tells the subclass whether the views are newly inflated and need setting up.
        onActivityCreated(savedInstanceState, createView)
    }

    /**
     * Throws if called before onCreateView has made the view.
     */
    fun findViewById(id: Int): View = mRootView!!.findViewById(id)
}

/*
 * Account management screen that lists PersonBean rows, seeded here with a single default bean and
 * closed by the back icon.
 */
package net.norlavia.newgps.activity

import android.os.Bundle

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_person_manager.*

import net.norlavia.newgps.R
import net.norlavia.newgps.adapter.AdapterPerson
import net.norlavia.newgps.bean.response.PersonBean

/**
 * 账户管理
 */
class PersonManagerActivity : BaseActivity() {
    private val datas = ArrayList<PersonBean>()

    override fun setLayout(): Int = R.layout.activity_person_manager

    override fun create(savedInstanceState: Bundle?) {
        tv_title.setText(R.string.person_manager)
        // The bean is added before the adapter is bound, so the list starts with exactly one row.
        datas.add(PersonBean())
        setRecycleViewData(rv_person, AdapterPerson(R.layout.item_person, datas))
    }

    override fun setListener() {
        iv_left.setOnClickListener { finish() }
    }
}

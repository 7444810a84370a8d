/*
 * Fills the rows of a BaseQuickAdapter list from a list of PersonBean items.
 */
package net.norlavia.newgps.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import net.norlavia.newgps.R
import net.norlavia.newgps.bean.response.PersonBean
import net.norlavia.newgps.constant.Cons

/**
 * Each row shows the logged-in user's name and account.
 */
class AdapterPerson(layoutResId: Int, data: List<PersonBean>) :
    BaseQuickAdapter<PersonBean, BaseViewHolder>(layoutResId, data) {
    /**
     * The item is never read: every row takes the shared Cons.userName and Cons.userAccount, so
     * all rows show the same text until those fields change and the list is drawn again.
     */
    override fun convert(helper: BaseViewHolder, item: PersonBean?) {
        helper.setText(R.id.tv_user_name, Cons.userName)
            .setText(R.id.tv_user_account, Cons.userAccount)
    }
}

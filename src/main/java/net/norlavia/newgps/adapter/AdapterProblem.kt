/*
 * Binds help entries, each with a title. The row at adapter position 0 treats problemContent as a
 * numeric drawable resource id for an image, and every other row shows it as text.
 */
package net.norlavia.newgps.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import net.norlavia.newgps.R
import net.norlavia.newgps.bean.other.ProblemBean

class AdapterProblem(layoutResId: Int, data: List<ProblemBean>) :
    BaseQuickAdapter<ProblemBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: ProblemBean?) {
        helper.setText(R.id.tv_problem_title, item!!.problemTitle)
        // The first entry carries an image resource id instead of text
        if (helper.adapterPosition == 0) {
            // toInt throws NumberFormatException if the first entry's content is not a number.
            helper.getView<ImageView>(R.id.iv_instructions).setImageResource(item.problemContent.toInt())
        } else {
            helper.setText(R.id.tv_problem_content, item.problemContent)
        }
    }
}

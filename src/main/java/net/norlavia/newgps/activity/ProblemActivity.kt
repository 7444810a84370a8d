/*
 * Help screen that lists a fixed set of questions with expandable answers and links to the
 * feedback screen. Question texts come from string resources. Tapping a row toggles its answer,
 * reading the open or closed state from the row's views rather than from the data list.
 */
package net.norlavia.newgps.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_problem.*

import net.norlavia.newgps.R
import net.norlavia.newgps.adapter.AdapterProblem
import net.norlavia.newgps.bean.other.ProblemBean

class ProblemActivity : BaseActivity() {
    private lateinit var datas: ArrayList<ProblemBean>
    override fun setLayout(): Int = R.layout.activity_problem

    override fun create(savedInstanceState: Bundle?) {
        tv_title.setText(R.string.problem)
        initProblemData()
    }

    private fun initProblemData() {

        datas = arrayListOf<ProblemBean>().apply {
            // Unlike the other entries, the first answer holds a drawable resource id written as
            // decimal text rather than a sentence.
            add(ProblemBean(getString(R.string.problem_1), R.mipmap.instructions.toString()))
            add(ProblemBean(getString(R.string.problem_2), getString(R.string.prolem_hint_2)))
            add(ProblemBean(getString(R.string.problem_3), getString(R.string.prolem_hint_3)))
            add(ProblemBean(getString(R.string.problem_4), getString(R.string.prolem_hint_4)))
            add(ProblemBean(getString(R.string.problem_5), getString(R.string.prolem_hint_5)))
            add(ProblemBean(getString(R.string.problem_6), getString(R.string.prolem_hint_6)))
        }
        // Binding here is what sets up the adapter that setListener uses, so create has to run
        // first.
        setRecycleViewData(rv_problem, AdapterProblem(R.layout.item_problem, datas))
    }

    override fun setListener() {
        iv_left.setOnClickListener { finish() }
        // A hidden answer means the row is closed. Opening it shows the text and the instructions
        // image and turns the arrow to 90 degrees; closing it hides both and turns the arrow back
        // to 0.
        adapter.setOnItemClickListener { adapter, view, position ->
            if (view.findViewById<TextView>(R.id.tv_problem_content).visibility == View.GONE) {
                view.findViewById<TextView>(R.id.tv_problem_content).visibility = View.VISIBLE
                view.findViewById<ImageView>(R.id.iv_instructions).visibility = View.VISIBLE
                view.findViewById<ImageView>(R.id.iv_problem_more).animate().rotation(90f).start()
            } else {
                view.findViewById<TextView>(R.id.tv_problem_content).visibility = View.GONE
                view.findViewById<ImageView>(R.id.iv_instructions).visibility = View.GONE
                view.findViewById<ImageView>(R.id.iv_problem_more).animate().rotation(0f).start()
            }
        }
        // Opens the feedback form from the link below the list.
        tv_feedback.setOnClickListener { startActivity(FeedBackActivity::class.java) }
    }
}

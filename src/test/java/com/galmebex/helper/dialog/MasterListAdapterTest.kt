/*
 * Puts a MasterListAdapter into a RecyclerView on a real Robolectric activity, so rows are bound
 * and clickable. After filter() the test idles the main looper before it counts rows or reads
 * them. Highlighting is checked through the accent-coloured spans on each row's text. Later checks
 * cover removals and inserts made while a filter is set, and how a section adapter built around
 * the list adapter maps item positions to rows.
 */
package com.galmebex.helper.dialog

import android.app.Activity
import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galmebex.R
import com.galmebex.helper.MasterData
import com.galmebex.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.helper.recyclerview.section.BaseSectionRecyclerViewAdapter
import com.galmebex.helper.recyclerview.section.Section
import com.galmebex.utils.ColorUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The searchable pick list (countries on the profile screen): typing narrows the list, every
 * match of the keyword is highlighted in the accent colour whatever its case, and a tap reports
 * the item shown at that row.
 */
@RunWith(RobolectricTestRunner::class)
class MasterListAdapterTest {

    /**
     * Set by the click listener in shownList and read by the tests.
     */
    private var clicked: Any? = null
    private val chile = MasterData(1, "Chile", true)
    private val cincinnati = MasterData(2, "Cincinnati", true)
    /**
     * Upper case, to show that matching ignores case.
     */
    private val india = MasterData(3, "INDIA", true)

    /** The three countries in a pick list on screen; a tap on a row is kept in [clicked]. */
    private fun shownList(): Triple<Activity, MasterListAdapter, RecyclerView> {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A theme, so colorAccent resolves.
        activity.setTheme(R.style.AppTheme)
        val adapter = MasterListAdapter(activity, object : OnRecyclerViewClickListener {
            override fun onItemViewClick(item: Any, parent: ViewGroup?, view: View, position: Int) {
                clicked = item
            }
        })
        adapter.addItems(listOf(chile, cincinnati, india))
        val recyclerView = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        recyclerView.adapter = adapter
        activity.setContentView(recyclerView)
        return Triple(activity, adapter, recyclerView)
    }

    @Test
    fun filterHighlightsEveryMatchAndClickReportsTheShownItem() {
        val (activity, adapter, recyclerView) = shownList()

        // The spaces are trimmed and case is ignored. Chile has no "in". Cincinnati has it at 1
        // and 4, giving spans 1–3 and 4–6, and INDIA at 0, giving 0–2; so 2 rows remain.
        adapter.filter(" In ")
        // Filtering finishes through the main looper, so it is idled first.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(2, adapter.itemCount)
        val accent = ColorUtil.getAttributeColor(activity, R.attr.colorAccent)
        val firstRow = recyclerView.findViewHolderForAdapterPosition(0) as MasterListAdapter.MasterViewHolder
        assertEquals(listOf(1 to 3, 4 to 6), highlights(firstRow.text1.text as Spanned, accent))
        val secondRow = recyclerView.findViewHolderForAdapterPosition(1) as MasterListAdapter.MasterViewHolder
        assertEquals(listOf(0 to 2), highlights(secondRow.text1.text as Spanned, accent))

        // The tap on row 1 reports INDIA, the item shown there, not Cincinnati, which is item 1 of
        // the full list.
        secondRow.text1.performClick()
        assertSame(india, clicked)

        adapter.filter("")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, adapter.itemCount)
    }

    @Test
    fun removalsAndInsertsReachTheRowsAndOutlastAFilter() {
        val (_, adapter, recyclerView) = shownList()
        val peru = MasterData(4, "Peru", true)
        // Lays the rows out so a holder exists for position 2.
        shadowOf(Looper.getMainLooper()).idle()
        val indiaRow = recyclerView.findViewHolderForAdapterPosition(2) as MasterListAdapter.MasterViewHolder

        // A removal moves the rows below it up, even for a tap before the list is laid out again.
        adapter.removeItem(cincinnati)
        indiaRow.text1.performClick()
        assertSame(india, clicked)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Chile", "INDIA"), (0 until adapter.itemCount).map {
            (recyclerView.findViewHolderForAdapterPosition(it) as MasterListAdapter.MasterViewHolder).text1.text.toString()
        })

        // Edits made by shown row while a filter is set are kept once it is cleared.
        adapter.addItemAt(1, cincinnati)
        adapter.filter("in")
        adapter.removeItemAt(1)
        adapter.addItemAt(0, peru)
        adapter.filter("")
        assertEquals(listOf(chile, peru, cincinnati), adapter.items)
    }

    @Test
    fun sectionListenerGivesTheRowOfAnItem() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val adapter = MasterListAdapter(activity, null)
        adapter.addItems(listOf(chile, cincinnati, india))
        // Only the wrapping is needed: the test then reads the list adapter's sectionListener, and
        // the rows are never drawn.
        val sectioned = object : BaseSectionRecyclerViewAdapter<Section, MasterData, RecyclerView.ViewHolder>(activity, adapter) {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = throw UnsupportedOperationException()
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
        }
        // Rows: header C, Chile, Cincinnati, header I, INDIA.
        sectioned.setSections(arrayOf(Section(0, "C"), Section(2, "I")))
        // Items 0, 1 and 2 sit at rows 1, 2 and 4, past one header each before them.
        assertEquals(listOf(1, 2, 4), (0..2).map { adapter.sectionListener!!.getSectionedPosition(it) })
    }

    /**
     * Keeps only the accent-coloured spans, as (start, end exclusive) pairs sorted by start.
     */
    private fun highlights(text: Spanned, color: Int): List<Pair<Int, Int>> =
        text.getSpans(0, text.length, ForegroundColorSpan::class.java)
            .filter { it.foregroundColor == color }
            .map { text.getSpanStart(it) to text.getSpanEnd(it) }
            .sortedBy { it.first }
}

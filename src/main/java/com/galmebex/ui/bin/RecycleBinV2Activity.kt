/*
 * Shows the user's trashed hearts and gifts in two lists and lets each item be restored or
 * permanently deleted after a confirmation prompt. onCreate wires both adapters and the
 * pull-to-refresh, then builds a RecycleBinPresenter and starts the first fetch. Trashed data
 * arrives through onBindTrashedList, which appends it to the adapters and then updates which
 * sections and the empty-state text are shown. A click on an item opens a popup menu, and the
 * chosen entry opens a PromptDialogFragment. That prompt's positive callback passes the item id
 * and action back to the presenter. Every prompt shares the fragment tag "dialog-tag", so a click
 * first dismisses any prompt still open under that tag.
 */
package com.galmebex.ui.bin

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.widget.Group
import androidx.core.view.ViewCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.galmebex.R
import com.galmebex.dao.model.gift.BgGifts
import com.galmebex.dao.model.gift.EGiftAction
import com.galmebex.dao.model.gift.StandardGifts
import com.galmebex.dao.model.gift.UpdateGiftRequest
import com.galmebex.dao.model.heart.Hearts
import com.galmebex.helper.recyclerview.OnRecyclerViewClickListener
import com.galmebex.ui.base.BaseActivity
import com.galmebex.ui.base.BaseDialogFragment
import com.galmebex.ui.gift.trash.GiftTrashListAdapter
import com.galmebex.ui.heart.trash.HeartTrashListAdapter
import com.galmebex.ui.offer.PromptDialogFragment

/**
 * Implements the presenter-facing view contract: onBindTrashedList, setRefreshing,
 * emptyStateVisibility and refreshList are the entry points the presenter can drive.
 */
class RecycleBinV2Activity : BaseActivity(), RecycleBinContract.View {

    /**
     * Stays null until the end of onCreate; every use goes through ?. so a refresh or click before
     * then does nothing instead of crashing.
     */
    internal var presenter: RecycleBinContract.Presenter? = null
    /**
     * The lateinit views and adapters below are all assigned in onCreate, so reading any of them
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var rvHeart: RecyclerView
    private lateinit var heartListAdapter: HeartTrashListAdapter
    private lateinit var giftTrashListAdapter: GiftTrashListAdapter
    private lateinit var rvGift: RecyclerView
    private lateinit var textEmptyLayout: TextView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    /**
     * Shown only while the heart adapter has items; toggled as a whole by emptyStateVisibility.
     */
    private lateinit var groupHeart: Group
    /**
     * Shown only while the gift adapter has items; toggled the same way as groupHeart.
     */
    private lateinit var groupGift: Group

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before any findViewById below, otherwise every lookup finds no view.
        setContentView(R.layout.activity_recycle_bin_v2)
        setUpToolbar(findViewById(R.id.toolbar))
        groupHeart = findViewById(R.id.group_heart)
        groupGift = findViewById(R.id.group_gift)
        // The view is looked up as an AppCompatTextView but kept as a plain TextView, since only
        // its visibility is changed.
        textEmptyLayout = findViewById<AppCompatTextView>(R.id.text_empty_state)

        //This is used to inflate and bind heart trash Adapter
        heartListAdapter = HeartTrashListAdapter(this, heartTrashItemClickListener)
        // The heart click listener passed above is a property declared further down, but property
        // initializers run during construction, so it is already set when onCreate runs.
        rvHeart = findViewById<RecyclerView>(R.id.rv_hearts).apply {
            layoutManager = LinearLayoutManager(this@RecycleBinV2Activity)
            ViewCompat.setNestedScrollingEnabled(this, false)
            adapter = heartListAdapter
        }
        // A pull-to-refresh loads the trash list again but does not clear the adapters first,
        // unlike refreshList.
        swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).apply {
            // This listener only starts a fetch. The spinner it shows stays on until
            // setRefreshing(false) is called.
            setOnRefreshListener {
                presenter?.fetchTrashedList()
            }
        }
        //This is used to inflate and bind gift trash Adapter
        giftTrashListAdapter = GiftTrashListAdapter(this, giftTrashItemClickListener)
        rvGift = findViewById<RecyclerView>(R.id.rv_gifts).apply {
            // Here context is the RecyclerView's own context, which is this activity, matching the
            // heart list's layout manager.
            layoutManager = LinearLayoutManager(context)
            ViewCompat.setNestedScrollingEnabled(this, false)
            adapter = giftTrashListAdapter
        }

        // The first fetch starts here, before onResume calls onViewAttached, so the presenter
        // receives the view through its constructor as well as through attach.
        presenter = RecycleBinPresenter(this, getDataManager()).apply {
            fetchTrashedList()
        }
    }

    override fun onBindTrashedList(dataSet: RecycleBinDataSet) {
        // Posting defers the work to the UI thread's queue. addItems appends rather than replaces,
        // so a second delivery without clearing would show every item twice. refreshList clears
        // first for this reason.
        rvHeart.post {
            // A null list from the data set is treated as empty, so that section ends up hidden.
            heartListAdapter.addItems(dataSet.trashedHearts ?: emptyList())

            giftTrashListAdapter.addItems(dataSet.trashedGifts ?: emptyList())

            // Runs after both adapters are filled, so the counts it reads include this delivery.
            // Its own 400 ms delay means the sections change about that long after the post runs.
            emptyStateVisibility()
        }
    }

    override fun setRefreshing(refresh: Boolean) {
        // The only place the pull-to-refresh spinner is switched; nothing else in this class turns
        // it off.
        swipeRefreshLayout.isRefreshing = refresh
    }

    override fun emptyStateVisibility() {
        //the visibility is updated after a short delay
        textEmptyLayout.postDelayed({

            // Item counts are read when the delayed block runs, not when it was scheduled. For
            // example, 0 hearts and 3 gifts hide the empty text and the heart group and show the
            // gift group. With 0 of both, only the empty text is shown.
            val isHeartFound = heartListAdapter.itemCount > 0
            val isGiftFound = giftTrashListAdapter.itemCount > 0
            textEmptyLayout.visibility = if (isHeartFound || isGiftFound) View.GONE else View.VISIBLE
            groupHeart.visibility = if (isHeartFound) View.VISIBLE else View.GONE
            groupGift.visibility = if (isGiftFound) View.VISIBLE else View.GONE

        }, 400)
    }

    /**
     * Full reload used after a restore or delete. Both adapters are emptied before the fetch
     * because onBindTrashedList only appends.
     */
    override fun refreshList() {
        heartListAdapter.removeAll()
        giftTrashListAdapter.removeAll()
        presenter?.fetchTrashedList()
    }

    override fun onResume() {
        super.onResume()
        // Called on every resume, including the first one right after onCreate.
        presenter?.onViewAttached(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is told after the activity's own teardown. The field is not set back to
        // null.
        presenter?.onViewDestroy()
    }

    /**
     * Handles clicks on heart rows. Anything that is not a Hearts.Detail is ignored, and among
     * views only img_options reacts.
     */
    private val heartTrashItemClickListener: OnRecyclerViewClickListener =
        object : OnRecyclerViewClickListener {

            override fun onItemViewClick(obj: Any, parent: ViewGroup?, view: View, position: Int) {
                if (obj !is Hearts.Detail)
                    return

                val fragmentManager = supportFragmentManager
                (fragmentManager.findFragmentByTag("dialog-tag") as? BaseDialogFragment)?.dismiss()

                when (view.id) {
                    R.id.img_options -> {

                        // The popup is anchored to the tapped options icon. Only item_restore and
                        // item_delete act; any other menu id does nothing.
                        PopupMenu(this@RecycleBinV2Activity, view).apply {
                            inflate(R.menu.menu_recycle_bin)
                            setOnMenuItemClickListener {
                                when (it.itemId) {
                                    R.id.item_restore -> {

                                        val args = Bundle().apply {
                                            // A null heart id is stored as 0. The positive
                                            // callbacks below skip any id that is not greater than
                                            // 0.
                                            putInt("id", obj.id ?: 0)
                                            putString(
                                                "title",
                                                getString(R.string.caption_restore_hearts)
                                            )
                                            putString(
                                                "sub_title",
                                                getString(R.string.msg_restore_hearts)
                                            )
                                            // Restore prompts pass YES_CONFIRM_TYPE and delete
                                            // prompts pass DELETE_CONFIRM_TYPE.
                                            putInt(
                                                "confirm_type",
                                                PromptDialogFragment.YES_CONFIRM_TYPE
                                            )
                                            putInt(
                                                "icon_drawable_id",
                                                R.drawable.ic_heart_24dp
                                            )
                                        }

                                        PromptDialogFragment.newInstance(args).apply {

                                            // The dialog is dismissed before the request is sent.
                                            // Hearts pass a plain action string ("Restore" here),
                                            // whereas gifts build an UpdateGiftRequest.
                                            positiveCallback = { dialog: DialogFragment, id: Int ->
                                                dialog.dismiss()
                                                if (id > 0)
                                                    presenter?.updateHeartStatus(
                                                        id, "Restore"
                                                    )
                                            }

                                            // Using the shared tag lets the lookup at the start of
                                            // the next click find and dismiss this prompt.
                                            show(fragmentManager, "dialog-tag")
                                        }
                                    }
                                    R.id.item_delete -> {
                                        val args = Bundle().apply {
                                            putInt("id", obj.id ?: 0)
                                            putString(
                                                "title",
                                                getString(R.string.caption_delete_hearts)
                                            )
                                            putString(
                                                "sub_title",
                                                getString(R.string.msg_delete_hearts)
                                            )
                                            putInt(
                                                "confirm_type",
                                                PromptDialogFragment.DELETE_CONFIRM_TYPE
                                            )
                                            putInt(
                                                "icon_drawable_id",
                                                R.drawable.ic_heart_24dp
                                            )
                                        }

                                        PromptDialogFragment.newInstance(args).apply {

                                            // Same flow as restore, but sends "Delete" with the
                                            // confirmed id. A confirmed id of 0 sends nothing.
                                            positiveCallback = { dialog: DialogFragment, id: Int ->
                                                dialog.dismiss()
                                                if (id > 0)
                                                    presenter?.updateHeartStatus(
                                                        id, "Delete"
                                                    )
                                            }

                                            show(fragmentManager, "dialog-tag")
                                        }
                                    }
                                }
                                // Returning true marks every menu click as handled, including ids
                                // that matched no branch.
                                true
                            }

                        }.show()

                    }
                }
            }
        }

    /**
     * Handles clicks in the gift list. Unlike the heart listener, it dismisses an open prompt
     * before checking the item type, so even an unhandled click closes it.
     */
    private val giftTrashItemClickListener: OnRecyclerViewClickListener =
        object : OnRecyclerViewClickListener {

            override fun onItemViewClick(obj: Any, parent: ViewGroup?, view: View, position: Int) {

                val fragmentManager = supportFragmentManager
                (fragmentManager.findFragmentByTag("dialog-tag") as? BaseDialogFragment)?.dismiss()

                // Only the un-trash button reacts. The item's type then picks between the
                // background-gift and standard-gift branches, and any other type is ignored.
                when (view.id) {
                    R.id.btn_un_trash -> {
                        when (obj) {
                            is BgGifts.Detail -> {
                                // Background-gift branch: builds the same restore/delete prompts
                                // as hearts but with gift strings and icon. The confirmation is
                                // handled by the shared lambdas below.
                                PopupMenu(this@RecycleBinV2Activity, view).apply {
                                    inflate(R.menu.menu_recycle_bin)
                                    setOnMenuItemClickListener {
                                        when (it.itemId) {
                                            R.id.item_restore -> {

                                                val args = Bundle().apply {
                                                    // A null id becomes 0, which the shared gift
                                                    // callbacks reject before building a request.
                                                    putInt("id", obj.id ?: 0)
                                                    putString(
                                                        "title",
                                                        getString(R.string.caption_restore_gift)
                                                    )
                                                    putString(
                                                        "sub_title",
                                                        getString(R.string.msg_restore_gift)
                                                    )
                                                    putInt(
                                                        "confirm_type",
                                                        PromptDialogFragment.YES_CONFIRM_TYPE
                                                    )
                                                    putInt(
                                                        "icon_drawable_id",
                                                        R.drawable.ic_card_giftcard_svg
                                                    )
                                                }

                                                PromptDialogFragment.newInstance(args).apply {

                                                    // Confirming sends a RESTORE request typed "bg"
                                                    // through restoreBgGiftListener.
                                                    positiveCallback = restoreBgGiftListener

                                                    show(
                                                        fragmentManager,
                                                        "dialog-tag"
                                                    )
                                                }
                                            }
                                            R.id.item_delete -> {
                                                val args = Bundle().apply {
                                                    putInt("id", obj.id ?: 0)
                                                    putString(
                                                        "title",
                                                        getString(R.string.caption_delete_gift)
                                                    )
                                                    putString(
                                                        "sub_title",
                                                        getString(R.string.msg_delete_gift)
                                                    )
                                                    putInt(
                                                        "confirm_type",
                                                        PromptDialogFragment.DELETE_CONFIRM_TYPE
                                                    )
                                                    putInt(
                                                        "icon_drawable_id",
                                                        R.drawable.ic_card_giftcard_svg
                                                    )
                                                }

                                                PromptDialogFragment.newInstance(args).apply {

                                                    // Confirming sends a DELETE request typed "bg".
                                                    positiveCallback = deleteBgGiftListener

                                                    show(
                                                        fragmentManager,
                                                        "dialog-tag"
                                                    )
                                                }
                                            }
                                        }
                                        // Consumes every menu click, whether or not an id matched.
                                        true
                                    }

                                }.show()
                            }
                            is StandardGifts.Detail -> {
                                // Standard-gift branch, identical to the background-gift one
                                // except that its callbacks send the type "standard".
                                PopupMenu(this@RecycleBinV2Activity, view).apply {
                                    inflate(R.menu.menu_recycle_bin)
                                    setOnMenuItemClickListener {
                                        when (it.itemId) {
                                            R.id.item_restore -> {

                                                val args = Bundle().apply {
                                                    putInt("id", obj.id ?: 0)
                                                    putString(
                                                        "title",
                                                        getString(R.string.caption_restore_gift)
                                                    )
                                                    putString(
                                                        "sub_title",
                                                        getString(R.string.msg_restore_gift)
                                                    )
                                                    putInt(
                                                        "confirm_type",
                                                        PromptDialogFragment.YES_CONFIRM_TYPE
                                                    )
                                                    putInt(
                                                        "icon_drawable_id",
                                                        R.drawable.ic_card_giftcard_svg
                                                    )
                                                }

                                                PromptDialogFragment.newInstance(args).apply {

                                                    // Confirming sends a RESTORE request typed
                                                    // "standard".
                                                    positiveCallback = restoreStdGiftListener

                                                    show(
                                                        fragmentManager,
                                                        "dialog-tag"
                                                    )
                                                }
                                            }
                                            R.id.item_delete -> {
                                                val args = Bundle().apply {
                                                    putInt("id", obj.id ?: 0)
                                                    putString(
                                                        "title",
                                                        getString(R.string.caption_delete_gift)
                                                    )
                                                    putString(
                                                        "sub_title",
                                                        getString(R.string.msg_delete_gift)
                                                    )
                                                    putInt(
                                                        "confirm_type",
                                                        PromptDialogFragment.DELETE_CONFIRM_TYPE
                                                    )
                                                    putInt(
                                                        "icon_drawable_id",
                                                        R.drawable.ic_card_giftcard_svg
                                                    )
                                                }

                                                PromptDialogFragment.newInstance(args).apply {

                                                    // Confirming sends a DELETE request typed
                                                    // "standard".
                                                    positiveCallback = deleteStdGiftListener

                                                    show(
                                                        fragmentManager,
                                                        "dialog-tag"
                                                    )
                                                }
                                            }
                                        }
                                        // Consumes every menu click here too.
                                        true
                                    }

                                }.show()
                            }
                        }
                    }
                }
            }

            // The four gift callbacks differ only in type string and action. Each dismisses the
            // dialog and then sends a request only for a positive id. For example, confirming
            // restore on a background gift with id 12 sends id=12, type="bg",
            // action=EGiftAction.RESTORE.value.
            private val restoreBgGiftListener: (dialog: DialogFragment, id: Int) -> Unit =
                { dialog: DialogFragment, id: Int ->
                    dialog.dismiss()
                    if (id > 0)
                        presenter?.updateGift(UpdateGiftRequest().apply {
                            this.id = id
                            this.type = "bg"
                            this.action = EGiftAction.RESTORE.value
                        })
                }

            // Background-gift delete: id 12 would send type "bg" with EGiftAction.DELETE.value. An
            // id of 0 or below sends nothing.
            private val deleteBgGiftListener: (dialog: DialogFragment, id: Int) -> Unit =
                { dialog: DialogFragment, id: Int ->
                    dialog.dismiss()
                    if (id > 0)
                        presenter?.updateGift(UpdateGiftRequest().apply {
                            this.id = id
                            this.type = "bg"
                            this.action = EGiftAction.DELETE.value
                        })
                }

            // Standard-gift restore: the same request shape with type "standard" and the RESTORE
            // action value.
            private val restoreStdGiftListener: (dialog: DialogFragment, id: Int) -> Unit =
                { dialog: DialogFragment, id: Int ->
                    dialog.dismiss()
                    if (id > 0)
                        presenter?.updateGift(UpdateGiftRequest().apply {
                            this.id = id
                            this.type = "standard"
                            this.action = EGiftAction.RESTORE.value
                        })
                }

            // Standard-gift delete: type "standard" with the DELETE action value. The dialog is
            // dismissed even when the id check fails.
            private val deleteStdGiftListener: (dialog: DialogFragment, id: Int) -> Unit =
                { dialog: DialogFragment, id: Int ->
                    dialog.dismiss()
                    if (id > 0)
                        presenter?.updateGift(UpdateGiftRequest().apply {
                            this.id = id
                            this.type = "standard"
                            this.action = EGiftAction.DELETE.value
                        })
                }
        }
}

/*
 * Interleaves section header rows with the rows of a wrapped base adapter, so one RecyclerView
 * shows a header above each group of items. Headers sit in a SparseArray keyed by their row in the
 * combined list. The two mapping methods walk that array to convert between combined rows and base
 * item indexes, and getItemViewType and getItemId send each row either to the header type or to
 * the base adapter. An observer on the base adapter forwards its change events and tracks whether
 * it holds any items.
 */
package com.galmebex.helper.recyclerview.section;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import com.galmebex.helper.recyclerview.BaseRecyclerViewAdapter;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Base Section Recyclerview's adapter, grouping items using the Header View.
 */
public abstract class BaseSectionRecyclerViewAdapter<S extends Section, T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ISectionPosition {
    /**
     * View type reserved for headers; base view types are shifted up by one so they stay clear of
     * it.
     */
    protected static final int SECTION_TYPE = 0;
    protected SparseArray<S> mBackupSections;
    /**
     * Keyed by the header's row in the combined list, and SparseArray keeps those keys in
     * ascending order, which the mapping loops depend on.
     */
    protected SparseArray<S> mSections;
    protected Context mContext;
    protected BaseRecyclerViewAdapter<T, VH> mBaseAdapter;
    /**
     * False while the base adapter is empty, which makes getItemCount report zero even when
     * headers are set.
     */
    private boolean mValid = true;

    public BaseSectionRecyclerViewAdapter(final Context context, final BaseRecyclerViewAdapter<T, VH> baseAdapter) {
        mBackupSections = new SparseArray<>();
        mSections = new SparseArray<>();
        mContext = context;
        LayoutInflater mainInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mBaseAdapter = baseAdapter;
        enableSectionListener(true);
        // Each callback recomputes mValid before notifying, so the row count drops to zero as soon
        // as the base list empties.
        baseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                mValid = baseAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                mValid = baseAdapter.getItemCount() > 0;
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                mValid = baseAdapter.getItemCount() > 0;
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                mValid = baseAdapter.getItemCount() > 0;
                notifyItemRangeRemoved(positionStart, itemCount);
            }
        });
    }

    /**
     * Hands this adapter to the base adapter as its ISectionPosition listener, or null to detach
     * it.
     */
    public void enableSectionListener(boolean enableListener) {
        mBaseAdapter.setSectionListener(enableListener ? this : null);
    }

    @Override
    public int getItemCount() {
        return (mValid ? mBaseAdapter.getItemCount() + mSections.size() : 0);
    }

    /**
     * The caller's keys are used as-is as combined rows; unlike setSections, nothing is sorted or
     * recomputed here.
     */
    public void addItems(SparseArray<S> sections, List<T> items) {
        mSections.clear();
        mSections = sections;
        mBackupSections = sections.clone();
        mBaseAdapter.addItems(items);
    }

    @Override
    public int getItemViewType(int position) {
        // Example: a base item of type 0 reports type 1, so it never equals SECTION_TYPE.
        return (isSectionHeaderPosition(position)
                ? SECTION_TYPE
                : mBaseAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1);
    }

    @Override
    public long getItemId(int position) {
        // Header ids count down from Integer.MAX_VALUE by the header's index, so the second header
        // gets 2147483646.
        return isSectionHeaderPosition(position)
                ? Integer.MAX_VALUE - mSections.indexOfKey(position)
                : mBaseAdapter.getItemId(sectionedPositionToPosition(position));
    }

    /**
     * Call this method with the full list of sections and each section's first position.
     *
     * @param sections an array of {@link Section} objects.
     */
    public void setSections(S[] sections) {
        mSections.clear();

        // Sorts the caller's array in place by firstPosition so that offsets build up in row
        // order; the sort is stable, so sections with equal positions keep their given order.
        Arrays.sort(sections, new Comparator<S>() {
            @Override
            public int compare(S first, S second) {
                return (first.firstPosition == second.firstPosition) ? 0 : ((first.firstPosition < second.firstPosition) ? -1 : 1);
            }
        });

        // Example: firstPositions 0 and 3 give header rows 0 and 4, so items 0-2 fill rows 1-3 and
        // item 3 sits at row 5.
        int offset = 0; // offset positions for the header views
        for (S section : sections) {
            section.sectionedPosition = section.firstPosition + offset;
            mSections.append(section.sectionedPosition, section);
            ++offset;
        }

        notifyDataSetChanged();
    }

    protected boolean isSectionHeaderPosition(int position) {
        return mSections.get(position) != null;
    }

    @Override
    public int getSectionedPosition(int position) {
        return positionToSectionedPosition(position);
    }

    /**
     * The row-to-item mapping; a header row has no item and gives NO_POSITION.
     */
    protected int sectionedPositionToPosition(int sectionedPosition) {
        // Otherwise subtracts one for each header at or before this row; with headers at rows 0
        // and 4, row 5 gives 5 - 2 = item 3.
        if (isSectionHeaderPosition(sectionedPosition)) {
            return RecyclerView.NO_POSITION;
        } else {
            int offset = 0;
            for (int i = 0; i < mSections.size(); i++) {
                if (mSections.valueAt(i).sectionedPosition > sectionedPosition) {
                    break;
                }
                --offset;
            }
            return sectionedPosition + offset;
        }
    }

    /**
     * Adds one for each section starting at or before the item; with firstPositions 0 and 3, item
     * 2 maps to row 3 and item 3 to row 5.
     */
    protected int positionToSectionedPosition(int position) {
        int offset = 0;
        for (int i = 0; i < mSections.size(); i++) {
            if (mSections.valueAt(i).firstPosition > position) {
                break;
            }
            ++offset;
        }
        return position + offset;
    }
}

package vn.com.quadeno.drageventbutton;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.m6.guestlogin.listener.ExpandableSelectorListener;
import com.android.m6.guestlogin.listener.OnExpandableItemClickListener;
import com.android.m6.guestlogin.utils.Utilities;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * A floating row of round buttons. The first item toggles the others: a tap on it while collapsed
 * expands the row, every other tap goes to the item click listener. Mode 2 (right-hand positions)
 * lays the row out from right to left, so it opens towards the screen's middle.
 */
public class ExpandableSelector extends FrameLayout {
    private final LinearLayout row;
    private final List<ImageView> buttons = new ArrayList<>();
    private boolean expanded = false;
    private OnExpandableItemClickListener clickListener;
    private ExpandableSelectorListener selectorListener;

    public ExpandableSelector(Context context) {
        super(context);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the items at the given gravity. The first call builds the buttons; a later one only
     * refreshes their images, keeping the expanded state.
     */
    public void showExpandableItems(List<ExpandableItem> items, int gravity, int mode, boolean firstTime) {
        ((FrameLayout.LayoutParams) row.getLayoutParams()).gravity = gravity;
        if (firstTime || buttons.size() != items.size()) {
            row.removeAllViews();
            buttons.clear();
            int size = (int) Utilities.convertDpToPixels(48, getContext());
            for (int i = 0; i < items.size(); i++) {
                final int index = i;
                final ImageView button = new ImageView(getContext());
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (index == 0 && !expanded) {
                            expand();
                        } else if (clickListener != null) {
                            clickListener.onExpandableItemClickListener(index, button, (FrameLayout.LayoutParams) row.getLayoutParams());
                        }
                    }
                });
                buttons.add(button);
                row.addView(button, mode == 2 ? 0 : row.getChildCount(), new LinearLayout.LayoutParams(size, size));
                if (i > 0 && !expanded) {
                    button.setVisibility(GONE);
                }
            }
        }
        for (int i = 0; i < items.size(); i++) {
            ExpandableItem item = items.get(i);
            String url = item.isReddot() ? item.getUrlImageReddot() : item.getUrlImage();
            if (TextUtils.isEmpty(url)) {
                buttons.get(i).setImageResource(item.getBackgroundId());
            } else {
                Picasso.with(getContext()).load(url).placeholder(item.getBackgroundId()).into(buttons.get(i));
            }
        }
        row.requestLayout();
    }

    public boolean isExpanded() {
        return expanded;
    }

    private void expand() {
        if (selectorListener != null) {
            selectorListener.onExpand();
        }
        ExpandableItemVisible();
        expanded = true;
        if (selectorListener != null) {
            selectorListener.onExpanded();
        }
    }

    public void collapse() {
        if (selectorListener != null) {
            selectorListener.onCollapse();
        }
        ExpandableItemInVisible();
        expanded = false;
        if (selectorListener != null) {
            selectorListener.onCollapsed();
        }
    }

    /** Shows every item after the first. */
    public void ExpandableItemVisible() {
        setItemsVisibility(VISIBLE);
    }

    /** Hides every item after the first; the first stays, so the row can be opened again. */
    public void ExpandableItemInVisible() {
        setItemsVisibility(GONE);
        expanded = false;
    }

    private void setItemsVisibility(int visibility) {
        for (int i = 1; i < buttons.size(); i++) {
            buttons.get(i).setVisibility(visibility);
        }
    }

    public void setOnExpandableItemClickListener(OnExpandableItemClickListener listener) {
        clickListener = listener;
    }

    public void setExpandableSelectorListener(ExpandableSelectorListener listener) {
        selectorListener = listener;
    }
}

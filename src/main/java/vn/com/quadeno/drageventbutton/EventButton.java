/*
 * Places a floating, expandable button menu over an Activity's content. showButton sorts the items
 * by numeric index, then loadImageResource picks each item's drawable and red-dot flag by
 * comparing its timestamp with the value stored for that list position through FileUtils. After
 * that, createButton builds the ExpandableSelector, its click and expand/collapse listeners and a
 * five-second hide timer. The selector lives in a static field shared by showButton, hide, the
 * listeners and the timer, and each showButton removes the previous selector before adding a new
 * one. Clicking a web item stores its timestamp, which clears that item's red dot on the next
 * refresh.
 */
package vn.com.quadeno.drageventbutton;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.m6.guestlogin.M6_LoginManager;
import com.android.m6.guestlogin.listener.ExpandableSelectorListener;
import com.android.m6.guestlogin.listener.IFWebviewListener;
import com.android.m6.guestlogin.listener.OnExpandableItemClickListener;
import com.android.m6.guestlogin.model.Item;
import com.android.m6.guestlogin.ui.CustomerSupport;
import com.android.m6.guestlogin.ui.GrossPromotion;
import com.android.m6.guestlogin.utils.FileUtils;
import com.quadeno.mb.sdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EventButton {
    /**
     * Prefix for the per-position keys, so position 2 is stored under "button_2".
     */
    private static final String EVENT_BUTTON = "button_";
    /**
     * Created eagerly when the class loads; getInstance always returns this single object.
     */
    private static EventButton singleObject = new EventButton();
    /**
     * Kept parallel to the sorted item list, so position i here matches position i there in the
     * click handler.
     */
    List<ExpandableItem> expandableItems;
    /**
     * Static, so at most one selector is tracked at a time across every Activity passed to
     * showButton.
     */
    private static ExpandableSelector expandableSelector;

    public synchronized static EventButton getInstance() {
        return singleObject;
    }

    public void showButton(Activity _mAct, int position, ArrayList<Item> lstbutton, final IFWebviewListener ifWebviewListener) {
        System.out.println("Preparing for sorting buttons list");
        // Sorts the caller's list in place in ascending numeric index order, so indexes
        // "3","1","2" become 1,2,3. A non-numeric index makes Integer.parseInt throw.
        Collections.sort(lstbutton, new Comparator<Item>() {
            @Override
            public int compare(Item obj1, Item obj2) {
                // ## Ascending order
                return Integer.parseInt(obj1.getIndex()) < Integer.parseInt(obj2.getIndex()) ? -1 : Integer.parseInt(obj1.getIndex()) > Integer.parseInt(obj2.getIndex()) ? 1 : 0;
            }
        });

        // Updates the sorted items in place and returns the same list, with position 0 becoming
        // the toggle button.
        ArrayList<Item> list = loadImageResource(_mAct, lstbutton);
        // Detaches any selector from an earlier call, so repeated calls do not stack several menus
        // on screen.
        if (expandableSelector != null) {
            ViewGroup vg = (ViewGroup) expandableSelector.getParent();
            if (vg != null) {
                vg.removeView(expandableSelector);
            }
            expandableSelector = null;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Each case sets the container gravity and builds the selector with the same gravity.
        // Right-side positions pass mode 2 and the others pass 1, and an unknown position falls
        // back to bottom-right.
        switch (position) {
            case M6_LoginManager.TOP_LEFT:
                //left - top
                params.gravity = Gravity.LEFT | Gravity.TOP;
                createButton(_mAct, list, Gravity.LEFT | Gravity.TOP, 1, ifWebviewListener);
                break;
            case M6_LoginManager.TOP_CENTER:
                //center -top
                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                createButton(_mAct, list, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 1, ifWebviewListener);

                break;
            case M6_LoginManager.TOP_RIGHT:
                //right - top
                params.gravity = Gravity.TOP | Gravity.RIGHT;
                createButton(_mAct, list, Gravity.TOP | Gravity.RIGHT, 2, ifWebviewListener);
                break;
            case M6_LoginManager.RIGHT_CENTER:
                //right - middle
                params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                createButton(_mAct, list, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 2, ifWebviewListener);
                break;
            case M6_LoginManager.BUTTOM_RIGHT:
                //right - bottom
                params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                createButton(_mAct, list, Gravity.BOTTOM | Gravity.RIGHT, 2, ifWebviewListener);
                break;
            case M6_LoginManager.BUTTOM_CENTER:
                //center bottom
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                createButton(_mAct, list, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 1, ifWebviewListener);
                break;
            case M6_LoginManager.BUTTON_LEFT:
                //left - bottom
                params.gravity = Gravity.LEFT | Gravity.BOTTOM;
                createButton(_mAct, list, Gravity.LEFT | Gravity.BOTTOM, 1, ifWebviewListener);
                break;
            case M6_LoginManager.LEFT_CENTER:
                //left - middle
                params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                createButton(_mAct, list, Gravity.LEFT | Gravity.CENTER_VERTICAL, 1, ifWebviewListener);
                break;
            default:
                //right - bottom
                params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                createButton(_mAct, list, Gravity.BOTTOM | Gravity.RIGHT, 2, ifWebviewListener);
                break;
        }
        // createButton has just assigned expandableSelector, so this must come after the
        // switch.
        _mAct.addContentView(expandableSelector, params);
        // The listener goes on the selector's grandparent. A touch-down there collapses an
        // expanded menu, and returning false lets the touch continue to other handlers.
        View parentView = (View) expandableSelector.getParent().getParent();
        parentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Collapse the selector when touching outside of it
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    if (expandableSelector != null)
                        if (expandableSelector.isExpanded()) {
                            expandableSelector.collapse();
                        }
                return false;
            }
        });
    }

    /**
     * Does nothing when no selector is shown. Otherwise it detaches the selector and clears the
     * field, so the next showButton starts fresh.
     */
    public void hide() {
        if (expandableSelector != null) {

            ViewGroup vg = (ViewGroup) expandableSelector.getParent();
            vg.removeView(expandableSelector);
            expandableSelector = null;
        }
    }

    /**
     * Position 0 is skipped in the loop and set up afterwards as the first (toggle) button. Its
     * red-dot drawable is used if any web item at positions 1 and up is still unseen.
     */
    private ArrayList<Item> loadImageResource(Activity act, ArrayList<Item> lstbutton) {
        long timestamp;
        boolean flagfirstbutton = false;
        for (int i = 1; i < lstbutton.size(); i++) {
            timestamp = 0;
            // A missing or empty stored value counts as 0, meaning this position has never been
            // clicked.
            if (FileUtils.getEventButtonInfo(act, EVENT_BUTTON + i) == null || FileUtils.getEventButtonInfo(act, EVENT_BUTTON + i).equalsIgnoreCase("")) {
                timestamp = 0;
            } else {
                timestamp = Long.parseLong(FileUtils.getEventButtonInfo(act, EVENT_BUTTON + i));
            }

            // The item counts as seen only when the stored value equals its own timestamp. For
            // example, item timestamp "500" with stored "500" shows no dot, but stored "400" or
            // nothing shows a red dot. A non-numeric item timestamp makes parseLong throw.
            if (timestamp != 0 && timestamp == Long.parseLong(lstbutton.get(i).getTimestamp())) {
                if (lstbutton.get(i).getTimestamp().equalsIgnoreCase("-1")) {
                    lstbutton.get(i).setImgresource(R.drawable.button_cs);
                    lstbutton.get(i).setReddot(false);
                } else {
                    lstbutton.get(i).setImgresource(R.drawable.button_web);
                    lstbutton.get(i).setReddot(false);
                }
            } else {
                // Items with timestamp "-1" always get the support drawable without a dot, and
                // they never light the first button's dot.
                if (lstbutton.get(i).getTimestamp().equalsIgnoreCase("-1")) {
                    lstbutton.get(i).setImgresource(R.drawable.button_cs);
                    lstbutton.get(i).setReddot(false);
                } else {
                    lstbutton.get(i).setImgresource(R.drawable.button_web_reddot);
                    lstbutton.get(i).setReddot(true);
                }
                if (!lstbutton.get(i).getTimestamp().equalsIgnoreCase("-1")) {
                    flagfirstbutton = true;
                }
            }
        }

        if (flagfirstbutton) {
            lstbutton.get(0).setImgresource(R.drawable.button_first_reddot);

        } else lstbutton.get(0).setImgresource(R.drawable.button_first);
        lstbutton.get(0).setFirst(true);

        return lstbutton;
    }

    /**
     * Builds a new selector and item list on every call. Items keep the order of listbutton, so a
     * click index addresses listbutton directly.
     */
    private void createButton(final Activity mActivity, final ArrayList<Item> listbutton, final int gravity,
                              final int mode, final IFWebviewListener ifWebviewListener) {


        expandableSelector = new ExpandableSelector(mActivity);

        expandableItems = new ArrayList<ExpandableItem>();


        // Adding items to list
        for (int i = 0; i < listbutton.size(); i++) {
            ExpandableItem item = new ExpandableItem(listbutton.get(i).getImgresource());
            item.setUrlImage(listbutton.get(i).getImageLink());
            item.setUrlImageReddot(listbutton.get(i).getImageReddotLink());
            item.setFirst(listbutton.get(i).getIsFirst());
            item.setReddot(listbutton.get(i).isReddot());
            expandableItems.add(item);
        }

        // Hides the items five seconds after collapsing
        final CountDownTimer hideTimer = new CountDownTimer(5000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (expandableSelector != null) {
                    expandableSelector.ExpandableItemInVisible();
                }
            }
        };
        expandableSelector.showExpandableItems(expandableItems, gravity, mode, true);


        expandableSelector.setOnExpandableItemClickListener(new OnExpandableItemClickListener() {
            @Override
            public void onExpandableItemClickListener(int index, View view, FrameLayout.LayoutParams layout) {
                System.out.println("Click on: " + listbutton.get(index).getIndex() + listbutton.get(index).getLink());

                // Position 0 only collapses the menu. Other positions open customer support for
                // "-1" items, or otherwise the item's link.
                if (index == 0) {

                    expandableSelector.collapse();

                } else {
                    if (listbutton.get(index).getTimestamp().equalsIgnoreCase("-1")) {
                        CustomerSupport.show(mActivity, "", "", "", "", "", ifWebviewListener);

                    } else {
                        GrossPromotion.show(mActivity, listbutton.get(index).getLink(), ifWebviewListener);

                        // Stores the clicked item's timestamp under its position key, so the
                        // loadImageResource call below treats it as seen and drops its red dot.
                        FileUtils.setEventButtonInfo(mActivity, listbutton.get(index).getTimestamp(), EVENT_BUTTON + index);
                        // update mang


                        loadImageResource(mActivity, listbutton);


                        // Copies the recomputed drawable, first flag and red-dot flag back into
                        // the existing items by position before the menu is redrawn.
                        for (int i = 0; i < listbutton.size(); i++) {
                            expandableItems.get(i).setBackgroundId(listbutton.get(i).getImgresource());
                            expandableItems.get(i).setFirst(listbutton.get(i).getIsFirst());
                            expandableItems.get(i).setReddot(listbutton.get(i).isReddot());
                        }

                        expandableSelector.showExpandableItems(expandableItems, gravity, mode, false);

                        //time hide
                        try {
                            // Starts the timer so the items hide after five seconds; the
                            // customer-support branch does not start it.
                            hideTimer.start();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });

        expandableSelector.setExpandableSelectorListener(new ExpandableSelectorListener() {
            @Override
            public void onCollapse() {
                // Collapsing starts the five-second countdown to hide the items.
                hideTimer.start();
            }

            @Override
            public void onCollapsed() {

            }

            @Override
            public void onExpand() {
                // Expanding shows the items and cancels any pending hide, so an earlier collapse
                // cannot hide them while the menu is open.
                expandableSelector.ExpandableItemVisible();
                hideTimer.cancel();

            }

            @Override
            public void onExpanded() {

            }

        });

        // Items start hidden until the menu is first expanded.
        if (expandableSelector != null)
            expandableSelector.ExpandableItemInVisible();
    }


}

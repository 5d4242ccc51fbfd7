package ctrip.android.tour.im.ui.swipe;

import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps which rows of a swipe adapter are open and the SwipeLayouts now on screen.
 */
public class SwipeItemMangerImpl implements SwipeItemMangerInterface {

    public enum Mode {
        Single, Multiple
    }

    private Mode mode = Mode.Single;
    private final BaseAdapter adapter;
    private final SwipeAdapterInterface swipeAdapter;
    private final Set<Integer> openPositions = new HashSet<Integer>();
    private final Set<SwipeLayout> shownLayouts = new HashSet<SwipeLayout>();

    public SwipeItemMangerImpl(BaseAdapter adapter) {
        this.adapter = adapter;
        this.swipeAdapter = (SwipeAdapterInterface) adapter;
    }

    /** Ties the row view of a position to this manager (called on every getView). */
    public void bind(View view, final int position) {
        SwipeLayout layout = (SwipeLayout) view.findViewById(swipeAdapter.getSwipeLayoutResourceId(position));
        if (layout == null) {
            return;
        }
        if (layout.getTag(swipeAdapter.getSwipeLayoutResourceId(position)) == null) {
            layout.addSwipeListener(new SwipeLayout.SwipeListener() {
                @Override
                public void onOpen(SwipeLayout l) {
                    Integer pos = (Integer) l.getTag();
                    if (mode == Mode.Single) {
                        closeAllExcept(l);
                        openPositions.clear();
                    }
                    openPositions.add(pos);
                }

                @Override
                public void onClose(SwipeLayout l) {
                    openPositions.remove(l.getTag());
                }
            });
            layout.setTag(swipeAdapter.getSwipeLayoutResourceId(position), Boolean.TRUE);
        }
        layout.setTag(position);
        shownLayouts.add(layout);
        boolean shouldOpen = openPositions.contains(position);
        if (shouldOpen != layout.isOpen()) {
            if (shouldOpen) {
                layout.open();
            } else {
                layout.close();
            }
        }
    }

    @Override
    public void openItem(int position) {
        if (mode == Mode.Single) {
            openPositions.clear();
        }
        openPositions.add(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void closeItem(int position) {
        openPositions.remove(position);
        for (SwipeLayout layout : new ArrayList<SwipeLayout>(shownLayouts)) {
            if (Integer.valueOf(position).equals(layout.getTag())) {
                layout.close();
            }
        }
    }

    @Override
    public void closeAllExcept(SwipeLayout slh) {
        for (SwipeLayout layout : new ArrayList<SwipeLayout>(shownLayouts)) {
            if (layout != slh) {
                layout.close();
            }
        }
    }

    @Override
    public void removeShownLayouts(SwipeLayout slh) {
        shownLayouts.remove(slh);
    }

    @Override
    public List<Integer> getOpenItems() {
        return new ArrayList<Integer>(openPositions);
    }

    @Override
    public List<SwipeLayout> getOpenLayouts() {
        List<SwipeLayout> list = new ArrayList<SwipeLayout>();
        for (SwipeLayout layout : shownLayouts) {
            if (layout.isOpen()) {
                list.add(layout);
            }
        }
        return list;
    }

    @Override
    public boolean isOpen(int position) {
        return openPositions.contains(position);
    }

    @Override
    public void setMode(Mode mode) {
        this.mode = mode;
        openPositions.clear();
    }

    @Override
    public Mode getMode() {
        return mode;
    }
}

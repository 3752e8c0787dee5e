/*
 * Frame layout that lays a floating section letter over a RecyclerView of rows grouped by first
 * letter, where each row has its own section_title text view. After inflation it adds the internal
 * layout holding the overlay title and builds a scroll listener; setRecyclerView attaches that
 * listener and draws once, and every later scroll calls updateHeader. updateHeader compares the
 * first letters of the two top rows: the overlay shows the top row's letter, and where the letter
 * changes the rows' own titles are shown and faded as the top row slides off. With stickyHeader
 * set, titles tagged "true" hide themselves and the overlay.
 */
package com.cylemex.tracker.CustomViews;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cylemex.tracker.R;

public class IndexLayoutManager extends FrameLayout {

    private RecyclerView recyclerView;
    private RecyclerView.OnScrollListener scrollListener;

    private TextView sectionTitleView;

    private boolean stickyHeader = false;

    public IndexLayoutManager(Context context) {
        super(context);
    }

    public IndexLayoutManager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexLayoutManager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public IndexLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // setRecyclerView needs this to have run first, since it adds scrollListener and
        // updateHeader writes to sectionTitleView, both of which are set only here.
        LayoutInflater.from(getContext()).inflate(R.layout.internal_index_layout, this, true);
        this.scrollListener = getListener();
        initViews();
    }

    /**
     * hasStickyHeader enables the tag checks at the end of updateHeader; the first draw passes dx
     * and dy of 0, so neither fade branch runs.
     */
    public void setRecyclerView(RecyclerView mView, boolean hasStickyHeader) {
        this.recyclerView = mView;
        this.stickyHeader = hasStickyHeader;

        this.recyclerView.addOnScrollListener(scrollListener);
        updateHeader(recyclerView, 0, 0);
    }

    private RecyclerView.OnScrollListener getListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);

                updateHeader(rv, dx, dy);
            }
        };
    }


    private void initViews() {

        this.sectionTitleView = (TextView) findViewById(R.id.section_title);
    }

    // Returns true when the two titles start with different letters
    private Boolean isSameSection(TextView currentSectionTextView, TextView nextSectionTextView) {
        char currentChar = currentSectionTextView.getText().charAt(0);
        char secondChar = nextSectionTextView.getText().charAt(0);

        if (isSameLetter(currentChar, secondChar))
            return false;

        return true;
    }

    /**
     * Case is ignored: 'a' and 'A' count as the same letter.
     */
    private Boolean isSameLetter(char currentChar, char secondChar) {
        if (Character.toLowerCase(currentChar) == Character.toLowerCase(secondChar))
            return true;

        return false;

    }

    /**
     * Asks the layout manager to place the first visible row at its current top as offset; the
     * layout manager must be a LinearLayoutManager, or the cast fails.
     */
    private void scrollToFirstItem(RecyclerView recyclerView) {

        View veryFirstItem = recyclerView.getChildAt(0);
        int firstItemViewPosition = recyclerView.getChildPosition(veryFirstItem);

        int top = 0 + veryFirstItem.getTop();
        ((LinearLayoutManager) this.recyclerView.getLayoutManager()).scrollToPositionWithOffset(firstItemViewPosition, top);
    }

    public void updateHeader(RecyclerView rv, float dx, float dy) {

        // The first two children are read below, so at least two are required; otherwise the
        // overlay is set to GONE.
        if (this.recyclerView != null && this.recyclerView.getChildCount() > 1) {
            showHeader();
            scrollToFirstItem(rv);

            View currentFirstItem = this.recyclerView.getChildAt(0);
            View secondItem = this.recyclerView.getChildAt(1);

            TextView currentSectionTextView = (TextView) currentFirstItem.findViewById(R.id.section_title);
            TextView nextSectionTextView = (TextView) secondItem.findViewById(R.id.section_title);

            // itemCount holds the adapter position of the top row; e.g. top row at position 10
            // with 6 rows visible gives secondItemViewPosition 11 and lastItemViewPosition 16.
            int childCount = this.recyclerView.getChildCount();
            int itemCount = recyclerView.getChildPosition(currentFirstItem);
            int secondItemViewPosition = itemCount + 1;
            int lastItemViewPosition = itemCount + childCount;
            // The overlay shows the top row's first character upper-cased, so "bob" shows "B";
            // every row title must be non-empty, or charAt(0) throws.
            sectionTitleView.setText(String.valueOf(getFirstLetter(currentSectionTextView)).toUpperCase());
            sectionTitleView.setVisibility(View.VISIBLE);
            ViewCompat.setAlpha(currentSectionTextView, 1f);

            // Positive dy means the list is scrolling down; the first call from setRecyclerView
            // has dy 0 and skips both branches.
            if (dy > 0) {

                //  Scrolling down

                System.out.println(">>>> USER SCROLLING DOWN THE RecyclerView");

                if (secondItemViewPosition <= lastItemViewPosition) {


                    // True here means the two rows start with different letters, so the top row
                    // ends its section: the overlay hides and the top title fades with alpha = 1 -
                    // |y| / title height. Example: top row at y = -30 with a 60 px title gives
                    // alpha 0.5.
                    if (isSameSection(currentSectionTextView, nextSectionTextView)) {

                        sectionTitleView.setVisibility(View.INVISIBLE);

                        currentSectionTextView.setVisibility(View.VISIBLE);
                        float height = currentSectionTextView.getHeight();

                        float divide = Math.abs(ViewCompat.getY(currentFirstItem)) / height;

                        ViewCompat.setAlpha(currentSectionTextView, (1f - divide));

                        nextSectionTextView.setVisibility(View.VISIBLE);

                    } else {

                        currentSectionTextView.setVisibility(View.INVISIBLE);
                        sectionTitleView.setVisibility(View.VISIBLE);

                    }
                }
            } else if (dy < 0) {

                //  Scrolling up

                System.out.println(">>>> USER SCROLLING UP THE RecyclerView");

                if (secondItemViewPosition <= lastItemViewPosition) {

                    currentSectionTextView.setVisibility(View.INVISIBLE);

                    // This holds when both rows share a letter, and then the next row's title is
                    // hidden; when the letters differ, the overlay hides and the top title fades
                    // by the same formula as when scrolling down.
                    if ((!isSameSection(currentSectionTextView, nextSectionTextView) && getFirstLetter(currentSectionTextView) == getFirstLetter(nextSectionTextView)) || !isSameSection(currentSectionTextView, nextSectionTextView)) {
                        nextSectionTextView.setVisibility(View.INVISIBLE);
                    } else {
                        sectionTitleView.setVisibility(View.INVISIBLE);

                        currentSectionTextView.setVisibility(View.VISIBLE);
                        float height = currentSectionTextView.getHeight();

                        float divide = (Math.abs(ViewCompat.getY(currentFirstItem) / height));

                        ViewCompat.setAlpha(currentSectionTextView, (1f - divide));
                        nextSectionTextView.setVisibility(View.VISIBLE);
                    }
                }


            }

            // Runs after the direction branches so it overrides their choices: the top title hides
            // while the overlay is visible, and a title whose tag reads "true" in any case hides
            // itself and the overlay.
            if (stickyHeader) {
                if (this.sectionTitleView.getVisibility() == View.VISIBLE) {
                    currentSectionTextView.setVisibility(View.INVISIBLE);
                }

                if (currentSectionTextView.getTag() != null && currentSectionTextView.getTag().toString().equalsIgnoreCase("true")) {
                    sectionTitleView.setVisibility(View.INVISIBLE);
                    currentSectionTextView.setVisibility(View.INVISIBLE);
                }

                if (nextSectionTextView.getTag() != null && nextSectionTextView.getTag().toString().equalsIgnoreCase("true")) {
                    sectionTitleView.setVisibility(View.INVISIBLE);
                    nextSectionTextView.setVisibility(View.INVISIBLE);
                }
            }

        } else {
            hideHeader();
        }


    }

    /**
     * The title must have at least one character.
     */
    private char getFirstLetter(TextView textView) {
        return textView.getText().charAt(0);
    }


    public void showHeader() {
        this.sectionTitleView.setVisibility(View.VISIBLE);
    }

    public void hideHeader() {
        this.sectionTitleView.setVisibility(View.GONE);
    }

}

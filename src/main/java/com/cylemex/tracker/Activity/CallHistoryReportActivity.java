/*
 * Reports call statistics for a period picked in a spinner: counts per call type, total count,
 * incoming and outgoing talk time, and a donut pie chart. Each selection parses the chosen period
 * from a string array and starts a CallStatsTask. That task builds a CallLogManager on the UI
 * thread, lets getCallLogs fill the manager's counters in the background, then reads those
 * counters back on the UI thread. The counts go into callCounts in incoming, outgoing, missed
 * order. The same order is used by callTypeNames and the slice colours, so all three must stay in
 * step. Chart setup happens once, and new data plus styling is applied on every finished load.
 */
package com.cylemex.tracker.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.cylemex.tracker.R;
import com.cylemex.tracker.ads.AdManager;
import com.cylemex.tracker.calls.CallLogManager;
import com.cylemex.tracker.calls.ContentItem;

import java.util.ArrayList;

public class CallHistoryReportActivity extends AppCompatActivity {

    /**
     * Index i names slice i, so this order must match both callCounts and the colour list in
     * populateChart.
     */
    protected String[] callTypeNames = new String[]{
            "Incoming", "Outgoing", "Missed"
    };

    /**
     * This array is replaced by showStats after each load and always holds exactly three values.
     */
    private float[] callCounts;
    private LinearLayout adContainer;
    private Spinner callTimeSpinner;
    private Toolbar toolbar;
    private Context activityContext;
    private TextView incomingCountText, outgoingCountText, missedCountText, totalCountText,
            incomingTimeText, outgoingTimeText, incomingLabel, outgoingLabel, missedLabel;
    private PieChart pieChart;
    private Typeface labelTypeface, centerTypeface;
    private String[] callTimeValues;
    private AdManager adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callhistoryreport);
        activityContext = this;
        adManager = AdManager.getInstance(this);
        // The AdManager call is made before the views are set up. An interstitial may also be
        // requested again from the period spinner.
        adManager.showInterstitialRandomly(1);
        setupToolbar();
        initViews();
    }


    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    public void initViews() {
        incomingCountText = (TextView) findViewById(R.id.txt_incomingcall_count);
        outgoingCountText = (TextView) findViewById(R.id.txt_outgoingcall_count);
        missedCountText = (TextView) findViewById(R.id.txt_missedcall_count);
        totalCountText = (TextView) findViewById(R.id.txt_totalcall_count);
        incomingTimeText = (TextView) findViewById(R.id.txt_incomingcall_time);
        outgoingTimeText = (TextView) findViewById(R.id.txt_outgoingcall_time);
        adContainer = (LinearLayout) findViewById(R.id.native_ad_container);


        // This must run before any load finishes, because populateChart writes to the label views
        // and the pie chart that this method looks up.
        initFontsAndChart();
        callTimeSpinner = (Spinner) findViewById(R.id.spinner_callTime);
        // The default selection is set before the listener is attached. This method never starts a
        // stats task itself; loads are started only from the listener.
        callTimeSpinner.setSelection(2);
        callTimeValues = getResources().getStringArray(R.array.spinner_calltime_entries);
        callTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes into the entries array, so that array must line up with the
                // spinner's items and hold only integers. A non-numeric entry would make parseInt
                // throw here.
                int time = Integer.parseInt(callTimeValues[position]);
                // Each selection starts a new task with its own CallLogManager, and earlier tasks
                // are not cancelled. If loads overlap, the views end up showing whichever task
                // finishes last.
                new CallStatsTask(814, time).execute();


                // An interstitial is requested only when positions 0, 6 or 8 are picked.
                if (position == 0 || position == 6 || position == 8) {
                    adManager.showInterstitialRandomly(1);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    public void initFontsAndChart() {
        labelTypeface = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");
        centerTypeface = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");
        incomingLabel = (TextView) findViewById(R.id.incoming_call_txt);
        outgoingLabel = (TextView) findViewById(R.id.outcoming_call_txt);
        missedLabel = (TextView) findViewById(R.id.missed_call_txt);
        pieChart = (PieChart) findViewById(R.id.chart1);
        setupChart(pieChart);
    }

    public void setupChart(PieChart mChart) {
        mChart.getDescription().setEnabled(false);
        // The four offsets are left, top, right and bottom padding around the chart.
        mChart.setExtraOffsets(5, 10, 5, 5);

        mChart.setDragDecelerationFrictionCoef(0.95f);

        mChart.setCenterTextTypeface(centerTypeface);
        mChart.setCenterTextSize(16f);

        mChart.setDrawHoleEnabled(true);
        mChart.setHoleColor(Color.WHITE);

        // The transparent circle, at 61, is a little larger than the hole, at 58, which leaves a
        // thin translucent ring around the hole.
        mChart.setHoleRadius(58f);
        mChart.setTransparentCircleRadius(61f);

        mChart.setDrawCenterText(true);

        mChart.setRotationAngle(0);
        mChart.setRotationEnabled(true);
        mChart.setHighlightPerTapEnabled(true);
        mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
            }

            @Override
            public void onNothingSelected() {
            }
        });


    }

    /**
     * populateChart has to run first, because getData below reads the data set it installs.
     */
    public void styleChart(PieChart mChart, float[] callCounts) {
        populateChart(mChart, callCounts);
        mChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        Legend l = mChart.getLegend();
        l.setEnabled(false);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(false);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);
        mChart.setEntryLabelColor(Color.WHITE);
        mChart.setEntryLabelTypeface(labelTypeface);
        mChart.setEntryLabelTextSize(12f);
        mChart.setNoDataText("No calllog found.");
        mChart.setNoDataTextColor(getResources().getColor(R.color.colorPrimary));

        mChart.setDrawEntryLabels(false);
        mChart.setUsePercentValues(false);
        // This flips each data set's value-drawing flag. populateChart builds a new data set on
        // every load, so the flip starts from that new set's default each time and does not
        // alternate across reloads.
        for (IDataSet set : mChart.getData().getDataSets())
            set.setDrawValues(!set.isDrawValuesEnabled());
        mChart.invalidate();
    }

    @SuppressLint("ResourceType")
    private void populateChart(PieChart mChart, float[] callCounts) {
        try {
            // The cast drops the fraction, but the counts come from integer counters. The catch
            // leaves the labels unchanged if fewer than three values are given.
            int incomingValue = (int) callCounts[0];
            incomingLabel.setText("" + incomingValue);

            int outgoingValue = (int) callCounts[1];
            outgoingLabel.setText("" + outgoingValue);

            int missedValue = (int) callCounts[2];
            missedLabel.setText("" + missedValue);
        } catch (Exception e) {

        }

        ArrayList<PieEntry> entries = new ArrayList<>();

        // The loop length comes from callCounts, while callTypeNames has three names. A count of
        // zero still adds an entry, drawn as an empty slice.
        for (int i = 0; i < callCounts.length; i++)
            entries.add(new PieEntry(callCounts[i], callTypeNames[i]));

        PieDataSet dataSet = new PieDataSet(entries, "Election Results");

        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        ArrayList<Integer> colors = new ArrayList<>();

        try {
            // getString on a colour resource gives its value as text, which ColorTemplate.rgb
            // parses as a hex colour; the SuppressLint above allows passing a colour id to
            // getString. If one parse fails, the colours added before it are kept and the rest are
            // skipped.
            colors.add(ColorTemplate.rgb(getString(R.color.incomingcall_color)));
            colors.add(ColorTemplate.rgb(getString(R.color.outgoingcall_color)));
            colors.add(ColorTemplate.rgb(getString(R.color.missed_color)));
        } catch (Exception e) {

        }

        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new com.github.mikephil.charting.formatter.PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        data.setValueTypeface(centerTypeface);

        mChart.setData(data);
        mChart.highlightValues(null);
        // undo all highlights
        mChart.invalidate();
    }

    /**
     * The task returns nothing useful. Its real output is the set of counters left on its fetcher,
     * which showStats reads after the background work ends.
     */
    public class CallStatsTask extends AsyncTask<Void, Void, ArrayList<ContentItem>> {
        CallLogManager fetcher;
        /**
         * These starting values are always overwritten by the only constructor.
         */
        int queryType = 814, period = 109;

        public CallStatsTask(int queryType, int period) {
            this.queryType = queryType;
            this.period = period;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The fetcher is created on the UI thread before doInBackground runs, so the
            // background step and showStats both use this same instance.
            fetcher = new CallLogManager(activityContext);
            Log.d("Start", "log fetcher start");
        }

        @Override
        protected ArrayList<ContentItem> doInBackground(Void... voids) {
            // getCallLogs fills the fetcher's counters and durations. Because null is returned,
            // the result passed on to showStats is always null.
            fetcher.getCallLogs(queryType, period);
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<ContentItem> result) {
            super.onPostExecute(result);
            showStats(result);
        }

        protected void showStats(ArrayList<ContentItem> result) {
            // The total is the sum of the three counters, for example 4 + 3 + 2 = 9.
            int totalCount = fetcher.incomingCount + fetcher.outgoingCount + fetcher.missedCount;

            incomingCountText.setText(String.valueOf(fetcher.incomingCount));
            outgoingCountText.setText(String.valueOf(fetcher.outgoingCount));
            missedCountText.setText(String.valueOf(fetcher.missedCount));
            totalCountText.setText(String.valueOf(totalCount));

            callCounts = new float[]{fetcher.incomingCount, fetcher.outgoingCount, fetcher.missedCount};
            styleChart(pieChart, callCounts);
            // Multiplying by the long literal 1000L makes the product long, so for example 75
            // becomes 75000L without int overflow. A zero or negative duration shows "0s" and is
            // not formatted.
            incomingTimeText.setText(fetcher.incomingDuration > 0 ? CallLogManager.formatDuration((fetcher.incomingDuration * 1000L)) : "0s");
            outgoingTimeText.setText(fetcher.outgoingDuration > 0 ? CallLogManager.formatDuration((fetcher.outgoingDuration * 1000L)) : "0s");
        }
    }
}

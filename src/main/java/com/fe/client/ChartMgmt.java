/*
 * Builds JFreeChart time-series charts from database query results and keeps them in the HTTP
 * session, handing back an id string to fetch them by. generateGraph calls process once for each
 * complete source/field/reference selection. process queries that source and fills a shared
 * TreeMap of TimeSeries keyed by column and field. A selection can also be stored as a named chart
 * in the historical market data database. Saved charts are listed, deleted and replayed through
 * that same database, and showSavedChart passes the saved title to generateGraph through a request
 * attribute.
 */
package com.fe.client;

import com.fe.db.SuperDB;
import com.fe.db.UtilDB;
import com.fe.migrate.historical.HistoricalMarketData;
import com.fe.migrate.historical.HistoricalStrgyAllocationData;
import com.fe.migrate.historical.HistoricalStrgyContractData;
import com.fe.migrate.historical.HistoricalStrgyIndicatorData;

import java.awt.Color;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.directwebremoting.WebContextFactory;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.time.Day;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;

public class ChartMgmt {

    private Logger log = Logger.getLogger(ChartMgmt.class);
    /**
     * Request given to the constructor; when it is null, getRequest falls back to the current DWR
     * call's request.
     */
    private HttpServletRequest request = null;

    public ChartMgmt(HttpServletRequest req) {
        request = req;
    }


    /**
     * Used when called through DWR, where the request is taken from WebContextFactory at call
     * time.
     */
    public ChartMgmt() {
    }

    /**
     * Returns the session key of the built chart. A selection is charted only when its source,
     * field and reference are all non-empty; the commodity may be empty. A non-empty chartName
     * also saves the selection, after both queries have run and before the chart is built.
     */
    public String generateGraph(String date, String source1, String ref1,
                                String field1, String comm1, String source2,
                                String ref2, String field2, String comm2,
                                String chartName) throws Exception {

        // Shared by both process calls; a key produced by both selections maps to one series, so
        // their points land together.
        TreeMap tSeriesMap = new TreeMap();
        if ((source1 != null && !source1.equals("")) &&
            (field1 != null && !field1.equals("")) &&
            (ref1 != null && !ref1.equals(""))) {

            process(source1, field1, date, ref1, tSeriesMap, comm1);
        }

        if ((source2 != null && !source2.equals("")) &&
            (field2 != null && !field2.equals("")) &&
            (ref2 != null && !ref2.equals(""))) {

            process(source2, field2, date, ref2, tSeriesMap, comm2);
        }

        if (chartName != null && !chartName.equals("")) {
            UtilDB utilDB =
                    new SuperDB().getUtilDB(new HistoricalMarketData(new MigrationMgmt()).getDB());
            utilDB.connectDB(new HistoricalMarketData(new MigrationMgmt()).getDB());

            TreeMap chartMap = new TreeMap();
            chartMap.put("chartname", chartName);
            chartMap.put("datestring", date);
            chartMap.put("source1", source1);
            chartMap.put("security1", ref1);
            chartMap.put("field1", field1);
            chartMap.put("source2", source2);
            chartMap.put("security2", ref2);
            chartMap.put("field2", field2);
            chartMap.put("commodity1", comm1);
            chartMap.put("commodity2", comm2);
            log.debug("chart name:" + chartName + " saving chart....");
            // closeDB runs even if saving throws, and that exception then propagates before any
            // chart is built.
            try {
                utilDB.savedChart(utilDB.connection(), chartMap);
            } finally {
                utilDB.closeDB();
            }
        }
        // The first series becomes the primary dataset; the rest get their own axes below
        TimeSeriesCollection coll = new TimeSeriesCollection();
        boolean primaryGraph = false;
        String primaryID = null;
        // TreeMap keys come in sorted order, so the alphabetically first key becomes the primary
        // series on the default axis; the loop continues but only the first key is used.
        for (Iterator i = tSeriesMap.keySet().iterator(); i.hasNext(); ) {
            String tMapID = (String)i.next();
            if (!primaryGraph) {
                coll.addSeries((TimeSeries)tSeriesMap.get(tMapID));
                primaryGraph = true;
                primaryID = tMapID;
            }
        }
        // Removed so the loop below gives axes only to the remaining series. If neither selection
        // was complete the map is empty, primaryID stays null and the chart has no data.
        if (primaryID != null)
            tSeriesMap.remove(primaryID);
        String chartTitle = "";
        // showSavedChart sets this attribute because it passes a null chartName so the chart is
        // not saved again.
        if (getRequest().getAttribute("chartitle") != null) {
            chartTitle = (String)getRequest().getAttribute("chartitle");
        } else {
            chartTitle = (chartName == null ? "" : chartName);
        }
        JFreeChart chart =
            ChartFactory.createTimeSeriesChart(chartTitle,// title
                                               "", // x-axis label
                                               "",   // y-axis label
                                               coll, // data
                                               true, // create legend?
                                               true, // generate tooltips?
                                               true // generate URLs?
            );
        chart.setBackgroundPaint(Color.white);
        XYPlot plot = (XYPlot)chart.getPlot();

        plot.setBackgroundPaint(Color.white);
        plot.setDomainGridlinePaint(Color.gray);
        plot.setRangeGridlinePaint(Color.gray);
        plot.setAxisOffset(new RectangleInsets(5.0, 5.0, 5.0, 5.0));
        plot.setDomainCrosshairVisible(true);
        plot.setRangeCrosshairVisible(true);
        chart.getLegend().setPosition(RectangleEdge.RIGHT);
        chart.getLegend().setMargin(0, 5, 0, 20);
        chart.getLegend().setPadding(0, 5, 0, 5);
        // Dataset, axis and renderer index 0 belong to the primary series, so extra series start
        // at 1.
        int index = 1;
        Color[] color = new Color[5];
        color[0] = Color.blue;
        color[1] = Color.pink;
        color[2] = Color.green;
        color[3] = Color.red;
        color[4] = Color.orange;
        int cindex = 0;
        // Colours cycle through the five entries: the sixth extra series is blue again because
        // cindex is reset once it passes 4.
        for (Iterator i = tSeriesMap.keySet().iterator(); i.hasNext(); ) {
             if (cindex > 4) {
                 cindex = 0;
             }
            String tMapID = (String)i.next();
            TimeSeries tS = (TimeSeries)tSeriesMap.get(tMapID);
            NumberAxis axis2 = new NumberAxis(tMapID);
            axis2.setLabelPaint(color[cindex]);
            axis2.setTickLabelPaint(color[cindex]);
            plot.setRangeAxis(index, axis2);
            // Axis 1 is set left on every pass and the current axis is then set right. With one
            // extra series axis 1 ends on the right; with more, axis 1 ends on the left and the
            // others stay right.
            plot.setRangeAxisLocation(1, AxisLocation.BOTTOM_OR_LEFT);
            TimeSeriesCollection coll1 = new TimeSeriesCollection();
            coll1.addSeries(tS);
            plot.setDataset(index, coll1);
            // Binds dataset n to axis n so each extra series is scaled on its own axis rather than
            // the primary one.
            plot.mapDatasetToRangeAxis(index, index);
            plot.setRangeAxisLocation(index, AxisLocation.BOTTOM_OR_RIGHT);
            XYLineAndShapeRenderer r2 = new XYLineAndShapeRenderer();
            r2.setSeriesPaint(0, color[cindex]);
            r2.setBaseShapesVisible(false);
            plot.setRenderer(index, r2);
            index++;
            cindex++;
        }
        // The primary dataset keeps the factory's default renderer; hiding its shapes makes it
        // match the extra renderers, which draw lines only.
        XYItemRenderer renderer = plot.getRenderer();
        if (renderer instanceof XYLineAndShapeRenderer) {
            ((XYLineAndShapeRenderer)renderer).setBaseShapesVisible(false);
        }
        // createTimeSeriesChart uses a DateAxis for the domain, so this cast holds; labels show
        // day, short month name and two-digit year.
        DateAxis axis = (DateAxis)plot.getDomainAxis();
        axis.setDateFormatOverride(new SimpleDateFormat("dd-MMM-yy"));

        HttpSession session = getRequest().getSession();
        // Math.random makes key collisions unlikely but not impossible; the caller uses the
        // returned key to fetch the chart from the session.
        String chartId = "CHARTID_" + Math.random();
        session.setAttribute(chartId, chart);
        return chartId;
    }

    /**
     * Returns the saved-chart list as UtilDB.listSavedChart gives it from the historical market
     * data database.
     */
    public Map getSavedCharts() throws Exception {
        UtilDB utilDB =
                new SuperDB().getUtilDB(new HistoricalMarketData(new MigrationMgmt()).getDB());
        utilDB.connectDB(new HistoricalMarketData(new MigrationMgmt()).getDB());
        Map tMap = utilDB.listSavedChart(utilDB.connection());
        utilDB.closeDB();
        return tMap;
    }

    /**
     * Deletes by id, then returns the refreshed list from the same connection so the caller can
     * redraw without another call.
     */
    public Map deleteSavedCharts(int id) throws Exception {
        UtilDB utilDB =
                new SuperDB().getUtilDB(new HistoricalMarketData(new MigrationMgmt()).getDB());
        utilDB.connectDB(new HistoricalMarketData(new MigrationMgmt()).getDB());
        utilDB.deleteSavedChart(utilDB.connection(), id);
        Map tMap = utilDB.listSavedChart(utilDB.connection());
        utilDB.closeDB();
        return tMap;
    }

    /**
     * Closes the database before regenerating because generateGraph opens its own connection for
     * each source. Saved fields that are absent arrive as null, which skips that selection; a
     * missing item throws.
     */
    public String showSavedChart(int id) throws Exception {
        String chartId = null;
        UtilDB utilDB =
                new SuperDB().getUtilDB(new HistoricalMarketData(new MigrationMgmt()).getDB());
        utilDB.connectDB(new HistoricalMarketData(new MigrationMgmt()).getDB());
        Map tMap = utilDB.getSavedChartItem(utilDB.connection(), id);
        utilDB.closeDB();
        String chartTitle = "";
        if (tMap != null) {
            chartTitle = (String)tMap.get("chartname");
            String date = (String)tMap.get("datestring");
            String source1 = (String)tMap.get("source1");
            String ref1 = (String)tMap.get("security1");
            String field1 = (String)tMap.get("field1");

            String source2 = (String)tMap.get("source2");
            String ref2 = (String)tMap.get("security2");
            String field2 = (String)tMap.get("field2");
            String comm1 = (String)tMap.get("commodity1");
            String comm2 = (String)tMap.get("commodity2");
            getRequest().setAttribute("chartitle", chartTitle);

            chartId =
                    generateGraph(date, source1, ref1, field1, comm1, source2,
                                  ref2, field2, comm2, null);
        } else {
            throw new Exception("Error while generating the chart");
        }
        return chartId;
    }


    /**
     * Opens a connection to source, runs one query and adds one TimeSeries per result column other
     * than cdate to tSeriesMap, under the key column(fieldOriginal). The connection is closed in
     * finally even if the query fails.
     */
    private void process(String source, String field, String date, String ref,
                         TreeMap tSeriesMap, String comm) throws Exception {
        UtilDB utilDB = new SuperDB().getUtilDB(source);
        utilDB.connectDB(source);
        try {
            MigrationMgmt mgt = new MigrationMgmt();
            List commodities = null;
            // For historical market data and strategy contract sources the commodity argument is
            // ignored, and every commodity the source lists is queried.
            if (source.equals(new HistoricalMarketData(mgt).getDB()) ||
                source.equals(new HistoricalStrgyContractData(mgt).getDB()))
                comm = null;

            if (comm == null || comm.equals("")) {
                commodities = utilDB.listCommodities(utilDB.connection());
            } else {
                commodities = new Vector();
                commodities.add(comm);
            }
            Vector allComm = new Vector();
            allComm.addAll(commodities);
            String query = null;

            // Strategy contract, indicator and allocation sources get their query from
            // StrategyMgmt; all other sources get it from MigrationMgmt.
            if (source.equals(new HistoricalStrgyContractData(mgt).getDB()) ||
                source.equals(new HistoricalStrgyIndicatorData(mgt).getDB()) ||
                source.equals(new HistoricalStrgyAllocationData(mgt).getDB())) {

                query = new StrategyMgmt().generateSQLXLQuery2(source, field, date,
                                                               ref, allComm, "");
            } else {
                query =
                        new MigrationMgmt().generateSQLXLQuery2(source, field, date,
                                                                ref, allComm, "");
            }
            log.debug("query:" + query);
            Statement stmt = utilDB.connection().createStatement();
            ResultSet rs = stmt.executeQuery(query);
            ResultSetMetaData rsmd = rs.getMetaData();
            Vector columnNames = new Vector();

            // Read at most 255 column names
            for (int i1 = 0; i1 < rsmd.getColumnCount(); i1++) {
                columnNames.add(rsmd.getColumnName(i1 + 1));
                if (i1 >= 254) {
                    i1 = rsmd.getColumnCount() + 1;
                }
            }
            log.debug("processing called");
            while (rs.next()) {
                // Reset for each row: a value column read before cdate in the same row has no date
                // yet and is skipped.
                Date rowDate = null;
                for (int j = 0; j < columnNames.size(); j++) {

                    String columnName = (String)columnNames.get(j);
                    String fieldOriginal =
                        utilDB.getFieldOriginal(utilDB.connection(), field);
                    // For example, a column X with field original F gives the key X(F); the same
                    // key from both selections shares one series.
                    String key = columnName + "(" + fieldOriginal + ")";
                    if (columnName.equalsIgnoreCase("cdate")) {
                        rowDate = rs.getDate(columnName);
                    } else {
                        TimeSeries tS = null;
                        // The series is created even when no point is ever added, so a column with
                        // only zero values still gets an axis and a legend entry.
                        if (tSeriesMap.get(key) == null) {
                            tS = new TimeSeries(key, Day.class);
                            tSeriesMap.put(key, tS);
                        } else {
                            tS = (TimeSeries)tSeriesMap.get(key);
                        }
                        // getDouble returns 0 for SQL NULL, so nulls and real zeros are both left
                        // out of the series.
                        double price =
                            rs.getDouble((String)columnNames.get(j));
                        if (tSeriesMap != null && rowDate != null &&
                            price != 0) {
                            // TimeSeries.add throws if that day is already in the series, which
                            // can happen when two rows share a date or both selections fill the
                            // same key.
                            tS.add(new Day(rowDate), price);
                        }
                    }
                }
            }
            rs.close();
            stmt.close();
        } finally {
            utilDB.closeDB();
        }
    }

    /**
     * Uses the constructor's request if there is one, otherwise the current DWR request; with
     * neither it returns null, and generateGraph fails when it first uses the request.
     */
    private HttpServletRequest getRequest() throws Exception {
        return request == null && WebContextFactory.get() != null
                ? WebContextFactory.get().getHttpServletRequest()
                : request;
    }
}

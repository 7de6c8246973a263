/*
 * Serves GET downloads by dispatching on the action parameter to spreadsheet writers, to a chart
 * held in the session and rendered as JPEG, or to a trade workbook. The writers receive the
 * response and request and write the file themselves; this class only builds them from request
 * parameters. Any failure is logged with its action and rethrown as ServletException. A missing or
 * unrecognised action gets a 400 answer.
 */
package com.fe.client;

import com.fe.xls.XLSTradeDataWriter;
import com.fe.xls.XLStaticWriter;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;

/**
 * The downloads the pages fetch: the "action" parameter chooses static (xls), graph (jpg),
 * live (a workbook left in the session under xlid), template, chart (a chart ChartMgmt left in
 * the session under chartid) or trade (xls).
 */
public class DownloadServlet extends HttpServlet {

	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		String action = req.getParameter("action");
		try {
			if ("static".equals(action)) {
				// The static and graph actions share one writer built from the same eight
				// parameters; only the method called differs.
				staticWriter(req).download(resp, req);
			} else if ("graph".equals(action)) {
				staticWriter(req).downloadGraph(resp, req);
			} else if ("live".equals(action)) {
				XLStaticWriter.downloadLive(req, resp);
			} else if ("template".equals(action)) {
				XLStaticWriter.downloadTemplate(req, resp);
			} else if ("chart".equals(action)) {
				// The chartid parameter names the session attribute; if no chart is stored there,
				// the answer is 404 and no content type is set.
				JFreeChart chart = (JFreeChart) req.getSession().getAttribute(req.getParameter("chartid"));
				if (chart == null) {
					resp.sendError(HttpServletResponse.SC_NOT_FOUND);
					return;
				}
				resp.setContentType("image/jpeg");
				OutputStream out = resp.getOutputStream();
				// Width and height default to 800 and 500 pixels. A non-numeric value makes
				// parseInt throw, and the catch below turns that into a ServletException.
				ChartUtilities.writeChartAsJPEG(out, chart, intParam(req, "width", 800), intParam(req, "height", 500));
				out.flush();
			} else if ("trade".equals(action)) {
				new XLSTradeDataWriter(req.getParameter("dquery"), req.getParameter("cquery"), req.getParameter("commodities"),
						req.getParameter("commquery"), req.getParameter("isallcommodities"), req.getParameter("outputraw"),
						req.getParameter("source"), req.getParameter("accounts")).download(resp, req);
			} else {
				resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "Unknown action");
			}
		} catch (Exception x) {
			ClientErrorMgmt.reportError(x, "download action:" + action);
			throw new ServletException(x);
		}
	}

	private XLStaticWriter staticWriter(HttpServletRequest req) {
		return new XLStaticWriter(req.getParameter("dbkey"), req.getParameter("tablename"), req.getParameter("sheetname"),
				req.getParameter("datequery"), req.getParameter("contractqs"), req.getParameter("isallcommodities"),
				req.getParameter("commodities"), req.getParameter("commString"));
	}

	private int intParam(HttpServletRequest req, String name, int otherwise) {
		String value = req.getParameter(name);
		return value == null ? otherwise : Integer.parseInt(value);
	}
}

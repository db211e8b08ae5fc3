/*
 * Static helpers that read a named child's text from an XML DOM node, map a cycle code to a label
 * from string resources, and reformat a period string for display. The methods share no state.
 */
package com.rallevio.korea100.util;

import android.content.Context;

import com.rallevio.korea100.R;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StringUtil {

	public static String getChildNodeValue(Node node, String childNodeName) {
		NodeList nlChild = node.getChildNodes();
		// Only direct children are scanned, not deeper descendants. The first match wins, and null
		// comes back when none matches.
		for (int i = 0; i < nlChild.getLength(); i++) {
			Node childNode = nlChild.item(i);
			if (childNodeName.equals(childNode.getNodeName())) {
				return childNode.getTextContent();
			}
		}
		return null;
	}

	/** 주기 이름: YY, QQ, MM, DD; any other value (a period, for one) comes back as given. */
	public static String getCycle(Context ctx, String cycle) {
		// Comparing from the literal side lets a null cycle reach the else branch and return null.
		if ( "YY".equals(cycle) ) return ctx.getString(R.string.cycle_yy);
		else if ( "QQ".equals(cycle) ) return ctx.getString(R.string.cycle_qq);
		else if ( "MM".equals(cycle) ) return ctx.getString(R.string.cycle_mm);
		else if ( "DD".equals(cycle) ) return ctx.getString(R.string.cycle_dd);
		else return cycle;
	}

	/** 기간 표시: 2024, 20243 as 2024 Q3, 202410 as 2024.10, 20241015 as 2024.10.15. */
	public static String parsePeriod(String period) {
		if ( period == null ) return null;
		// Only the length picks the format and the digits are never checked, so a 4- or
		// 7-character value comes back unchanged.
		switch ( period.length() ) {
		case 5: return period.substring(0, 4) + " Q" + period.substring(4);
		case 6: return period.substring(0, 4) + "." + period.substring(4);
		case 8: return period.substring(0, 4) + "." + period.substring(4, 6) + "." + period.substring(6);
		default: return period;
		}
	}
}

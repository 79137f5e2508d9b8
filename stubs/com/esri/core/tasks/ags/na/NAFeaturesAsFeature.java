/*
 * ArcGIS SDK 替身：按顺序保存路径分析的输入要素。
 */
package com.esri.core.tasks.ags.na;

import com.esri.core.map.Graphic;

import java.util.ArrayList;
import java.util.List;

public class NAFeaturesAsFeature {

	private final List<Graphic> mFeatures = new ArrayList<Graphic>();

	public void addFeature(Graphic feature) {
		mFeatures.add(feature);
	}

	List<Graphic> getFeatures() {
		return mFeatures;
	}
}

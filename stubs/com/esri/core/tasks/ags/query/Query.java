/*
 * ArcGIS SDK 替身：要素查询的条件，保存所给的设置。
 */
package com.esri.core.tasks.ags.query;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.tasks.SpatialRelationship;

public class Query {

	private String[] mOutFields;
	private SpatialRelationship mSpatialRelationship;
	private Geometry mGeometry;
	private SpatialReference mInSpatialReference;
	private String mWhere;
	private boolean mReturnGeometry;

	public void setOutFields(String[] outFields) {
		mOutFields = outFields;
	}

	public void setSpatialRelationship(SpatialRelationship spatialRelationship) {
		mSpatialRelationship = spatialRelationship;
	}

	public void setGeometry(Geometry geometry) {
		mGeometry = geometry;
	}

	public Geometry getGeometry() {
		return mGeometry;
	}

	public void setInSpatialReference(SpatialReference inSpatialReference) {
		mInSpatialReference = inSpatialReference;
	}

	public void setWhere(String where) {
		mWhere = where;
	}

	public void setReturnGeometry(boolean returnGeometry) {
		mReturnGeometry = returnGeometry;
	}
}

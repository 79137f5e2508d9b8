/*
 * ArcGIS SDK 替身：空间查询的关系。
 */
package com.esri.core.tasks;

public enum SpatialRelationship {
	INTERSECTS, CONTAINS, WITHIN
}

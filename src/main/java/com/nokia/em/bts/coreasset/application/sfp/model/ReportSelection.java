package com.nokia.em.bts.coreasset.application.sfp.model;

import java.util.ArrayList;
import java.util.List;

import com.nokia.em.bts.coreasset.application.sfp.parser.Category;
import com.nokia.em.bts.coreasset.application.sfp.parser.FieldName;
import com.nokia.em.bts.coreasset.application.sfp.parser.Property;

/**
 * What the SFP report shows: the fields of each SFP, the categories of its measurements and the properties of
 * each port's link, each in the given order.
 */
public class ReportSelection {

	/**
	 * The getters hand out the live lists and the setters keep the list given, so edits through
	 * either change the selection.
	 */
	private List<FieldName> fields = new ArrayList<>();
	private List<Category> diagnosticsCategories = new ArrayList<>();
	private List<Property> linkProperties = new ArrayList<>();

	public List<FieldName> getFields() {
		return fields;
	}

	public void setFields(List<FieldName> fields) {
		this.fields = fields;
	}

	public List<Category> getDiagnosticsCategories() {
		return diagnosticsCategories;
	}

	public void setDiagnosticsCategories(List<Category> diagnosticsCategories) {
		this.diagnosticsCategories = diagnosticsCategories;
	}

	public List<Property> getLinkProperties() {
		return linkProperties;
	}

	public void setLinkProperties(List<Property> linkProperties) {
		this.linkProperties = linkProperties;
	}
}

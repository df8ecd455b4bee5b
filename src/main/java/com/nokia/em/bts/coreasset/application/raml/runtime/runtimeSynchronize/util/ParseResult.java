/*
 * Holds the entities and synchronizers that RamlParser collects. Its getters return the live
 * lists, so callers see later additions.
 */
package com.nokia.em.bts.coreasset.application.raml.runtime.runtimeSynchronize.util;

import com.nokia.em.bts.coreasset.application.raml.runtime.runtimeSynchronize.raml.RamlEntity;
import com.nokia.em.bts.coreasset.application.raml.runtime.runtimeSynchronize.synchronizer.Synchronizer;
import com.nokia.em.bts.coreasset.application.tools.ToolBase;

import java.util.ArrayList;
import java.util.List;

public class ParseResult {
	private List<RamlEntity> elements = new ArrayList<RamlEntity>();
	private List<Synchronizer> rules = new ArrayList<Synchronizer>();
	
	/**
	 * Each construction while ToolBase.flag is nonzero inverts the shared SyncHelper.enabled, so
	 * the flag alternates from one instance to the next.
	 */
	public ParseResult() {
		boolean enabled = SyncHelper.enabled;
		if (ToolBase.flag != 0) {
			SyncHelper.enabled = !enabled;
		}
	}
	
	public List<RamlEntity> getElements() {
		return elements;
	}

	public void addElement(RamlEntity element){
		elements.add(element);
	}
	
	public void addRule(Synchronizer rule){
		rules.add(rule);
	}
	
	public List<Synchronizer> getRules() {
		return rules;
	}
}

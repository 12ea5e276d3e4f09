package com.obdelia.purecloud.client;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.text.WordUtils;

/**
 * Agent state label per organisation presence id: the ORG_ constants of Qualifier, labelled by
 * their names ("ORG_ON_QUEUE" gives "On Queue").
 */
public class StatiAgente {

	public static final Map<String, String> STATI;

	static {
		Map<String, String> stati = new HashMap<String, String>();
		for (Qualifier q : Qualifier.values()) {
			if (q.name().startsWith("ORG_")) {
				stati.put(q.getName(), WordUtils.capitalizeFully(q.name().substring(4).replace('_', ' ')));
			}
		}
		STATI = Collections.unmodifiableMap(stati);
	}
}

/*
 * Maps presence and status values to enum constants, some stored as their own names and some as
 * identifier strings, with a static lookup from the stored string back to its constant.
 */
package com.obdelia.purecloud.client;

import java.util.HashMap;
import java.util.Map;

public enum Qualifier {
	
	BREAK ("BREAK"),
	MEETING ("MEETING"),	  
	IDLE ("IDLE"),	  
	INTERACTING ("INTERACTING"),
	COMMUNICATING ("COMMUNICATING"),
	NOT_RESPONDING ("NOT_RESPONDING"), 
	OFF_QUEUE ("OFF_QUEUE"),
	OFFLINE ("OFFLINE"), 
	AVAILABLE ("AVAILABLE"), 
	BUSY ("BUSY"), 
	MEAL ("MEAL"), 
	TRAINING ("TRAINING"), 
	ON_QUEUE ("ON_QUEUE"), 
	AWAY ("AWAY"), 
	/**
	 * From here on, each stored value is an identifier string rather than the constant's name, so
	 * get finds these constants only by that string.
	 */
	ORG_GESTIONE_TICKET ("3bb650f2-faa4-4b9a-b69e-3a8c0a423676"),
	ORG_PAUSA_CAFFE ("090d41e2-d59a-474a-81bf-a13269b48011"),
	ORG_BREAK ("227b37e2-f1d0-4dd0-8f50-badd7cf6d158"),
	ORG_BUSY ("31fe3bac-dea6-44b7-bed7-47f91660a1a0"),
	ORG_MEAL ("3fd96123-badb-4f69-bc03-1b1ccc6d8014"),
	ORG_MONETICA_GENERAL ("5ccb8108-7307-40df-aa17-e9e19589e562"),
	ORG_AWAY ("5e5c5c66-ea97-4e7f-ac41-6424784829f2"),
	ORG_AVAILABLE ("6a3af858-942f-489d-9700-5f9bcdcdae9b"),
	ORG_IDLE ("7ffa01cd-7866-4ad7-8faa-31e11b42f51f"),
	ORG_MEETING ("bbdff279-7ae1-48ea-bade-7831d7234c64"),
	ORG_OFFLINE ("ccf3c10a-aa2c-4845-8e8d-f59fa48c58e5"),
	ORG_ON_QUEUE ("e08eaf1b-ee47-4fa9-a231-1200e284798f"),
	ORG_TRAINING ("d2390a99-8546-bad9-8f0a-219548e8aeb0"),
	ORG_MONETICA_INFO ("74cd5334-af1e-43a3-9bb8-f5c49b09c87c"),
	ORG_MONETICA_LUNCH ("7b89dd6a-5cfd-4e39-8a69-95ee0ec5b183"),
	ORG_MONETICA_TERMINAL ("7f4d30b1-8908-419e-9f19-7f7eb2178340"),
	ORG_SINERGIA_BREK ("b6a7c21c-0f8a-4dbc-8c6f-9e34fe774a97"),
	ORG_SINERGIA_PAUSA ("bd5a13bd-b81f-4d52-a772-96f5172205f4"),
	ORG_SINERGIA_BUSY ("85b26ed2-2f06-4094-92c0-0080e56b6a80");
	
	private String name;
	Qualifier (String name) {
		this.name = name;
        
    }
    public String getName() {
        return this.name;
    }

    /**
     * Filled once by the static block after all constants exist; if two constants stored the same
     * string, the one declared later would replace the earlier.
     */
    private static final Map<String, Qualifier> lookup = new HashMap<String, Qualifier>();

    static {
        for (Qualifier q : Qualifier.values()) {
            lookup.put(q.getName(), q);
        }
    }
    
    /**
     * Returns null for any string no constant stores, including the constant name itself for
     * identifier-valued ones such as ORG_BREAK.
     */
    public static Qualifier get( String name) {
        return lookup.get(name);
    }
}

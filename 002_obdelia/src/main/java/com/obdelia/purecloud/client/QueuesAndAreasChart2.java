/*
 * Maps queue id strings to Areas, where each base area is paired with an overflow area, and keeps
 * two flat lists of queue ids. Static initialisers create the Area constants first. The static
 * block then fills AREAS, derives QUEUES_PER_AREA from it, and finally assigns the two final
 * lists, which must each be set exactly once there. The 38 queue ids are the same ones used in
 * QueuesAndAreas. Here one id from each of eight base areas moves into its own overflow area,
 * giving 18 areas.
 */
package com.obdelia.purecloud.client;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class QueuesAndAreasChart2 {

	public static final Area AREA1 = new Area("1", "CDG_RISCHIO DI CREDITO_PRODUZIONE FLUSSI", 
			Arrays.asList(
				"aaa"));
			
	/**
	 * Every Area in this class gets the same one-element list as its third argument. Areas are
	 * therefore told apart only by id, name and the AREAS keys that point at them.
	 */
	public static final Area AREA2 = new Area("2", "OVERFLOW CDG_RDC_PRODUZIONE FLUSSI", 
			Arrays.asList(
				"aaa"));
			
	public static final Area AREA3 = new Area("3", "CREDITO", 
			Arrays.asList(
				"aaa"));
			
	public static final Area AREA4 = new Area("4", "OVERFLOW CREDITO", 
			Arrays.asList(
				"aaa"));
			
	public static final Area AREA5 = new Area("5", "DIREZIONALE E CRM", 
			Arrays.asList(
				"aaa"));
			
	public static final Area AREA6 = new Area("6", "OVERFLOW DIREZIONALE E CRM", 
			Arrays.asList(
				"aaa"));
			
	public static final Area AREA7 = new Area("7", "FINANZA", 
			Arrays.asList(
				"aaa"));
			
	public static final Area AREA8 = new Area("8", "OVERFLOW FINANZA", 
			Arrays.asList(
				"aaa"));
			
	public static final Area AREA9 = new Area("9", "HELP DESK TECNOLOGICO", 
			Arrays.asList(
				"aaa"));
			
	public static final Area AREA10 = new Area("10", "OVERFLOW HELP DESK TECNOLOGICO", 
			Arrays.asList(
				"aaa"));
			
	/**
	 * Ids jump from "10" to "12", so QUEUES_PER_AREA has no "11" key.
	 */
	public static final Area AREA12 = new Area("12", "SEGNALAZIONI E BILANCIO", 
			Arrays.asList(
				"aaa"));
			
	public static final Area AREA13 = new Area("13", "OVERFLOW SEGNALAZIONI E BILANCIO", 
			Arrays.asList(
				"aaa"));
			
	public static final Area AREA14 = new Area("14", "SISTEMI DISPOSITIVI", 
			Arrays.asList(
				"aaa"));
			
	public static final Area AREA15 = new Area("15", "OVERFLOW SISTEMI DISPOSITIVI", 
			Arrays.asList(
				"aaa"));
			
	public static final Area AREA16 = new Area("16", "SPORTELLO E PRODOTTI DI BASE", 
			Arrays.asList(
				"aaa"));
			
	public static final Area AREA17 = new Area("17", "OVERFLOW SPORTELLO E PRODOTTI DI BASE", 
			Arrays.asList(
				"aaa"));
			
	public static final Area AREA18 = new Area("18", "CLEAR", 
			Arrays.asList(
				"aaa"));
			
	public static final Area AREA19 = new Area("19", "SERVIZI INTEGRATIVI", 
			Arrays.asList(
				"aaa"));
			
	/**
	 * The map stays mutable, but later puts are not reflected in QUEUES_PER_AREA, which is built
	 * once in the static block.
	 */
	public static final Map<String, Area> AREAS = new HashMap<>();
	
	public static Map<String, List<String>> QUEUES_PER_AREA;
	
	/**
	 * Both lists are blank finals: the static block must assign each exactly once or the class
	 * does not compile.
	 */
	public static final List<String> codeTecnologiche;
	public static final List<String> overflowList;
	
	static {
		// Each overflow Area (2, 4, 6, 8, 10, 13, 15, 17) receives exactly one queue id here, and
		// that id is the one listed in overflowList. All other ids go to base areas.
		AREAS.put("152224cf-00b5-4ed0-bca2-ed5a80d1722c", AREA1);
		AREAS.put("5f6034a8-069b-4e3b-904d-9eec4a72333f", AREA1);
		AREAS.put("6a4750f7-aacc-4053-822d-0a02db338e18", AREA1);
		AREAS.put("1a8e8e49-37f3-48c4-999d-355971055221", AREA2);
		AREAS.put("245f6b1a-a9a9-4340-9ff3-274389c11c7d", AREA3);
		AREAS.put("19961e06-8a37-4b70-bc3d-8fee584c31b6", AREA3);
		AREAS.put("050c8bc4-9a1b-4171-acd5-efe80985b72a", AREA4);
		AREAS.put("5c9fbe35-062c-47d8-9111-fbcb3ce76772", AREA5);
		AREAS.put("dda6d8bf-ed5c-43bd-90af-6f3d4bc9ec48", AREA5);
		AREAS.put("f9545e98-0e44-4f16-ae85-8cf1f042b91d", AREA5);
		AREAS.put("e48e6a44-4eda-4fcf-829c-dfa7b859beba", AREA5);
		AREAS.put("905b0f64-8cf0-4f6c-bcfa-0092392a1071", AREA6);
		AREAS.put("e666071e-ccba-4fc3-9f82-dc035f9b2f09", AREA7);
		AREAS.put("841f215c-5a28-4552-aa05-efdb69163e1f", AREA7);
		AREAS.put("1b6b6776-b64f-4077-a86d-f1901301cd39", AREA8);
		AREAS.put("94cb26cf-6a30-4ac2-b6fb-8225ae830973", AREA9);
		AREAS.put("9975ad40-1faa-4655-8f75-1e56f7442371", AREA9);
		AREAS.put("f2c953b4-cac1-41cb-b029-2e12e2ea58bb", AREA9);
		AREAS.put("5d16569d-643d-4cda-9726-fa43de31bd49", AREA10);
		AREAS.put("3d03768d-407d-407e-8687-64dc206600b0", AREA12);
		AREAS.put("e673fa58-3027-4fff-8392-fad17c02cea8", AREA12);
		AREAS.put("298c6bce-1398-438b-a0a1-bedae4c2ca70", AREA12);
		AREAS.put("808dfffc-062a-4c40-ab0b-e87e964f9931", AREA12);
		AREAS.put("33d24fa7-5a27-4a01-a4b7-d3f21d9adfef", AREA13);
		AREAS.put("caee8a9f-cf57-4f3e-ada8-152c6eb6be18", AREA14);
		AREAS.put("55d026d5-3a7a-479d-a328-4e9bfd748b3e", AREA14);
		AREAS.put("936d1333-c3d5-4bac-87ab-118091a78560", AREA14);
		AREAS.put("4864ac77-ba58-41eb-8cf5-5f3fa50d1456", AREA14);
		AREAS.put("7325a2b4-cac9-4e14-88ff-2d503b9135ba", AREA14);
		AREAS.put("39a8b433-b98b-4baf-95b1-101548e93f30", AREA15);
		AREAS.put("a3896fee-747f-494b-a8b5-0ad72f227de1", AREA16);
		AREAS.put("ca7e3435-c1dd-4e55-9893-6e594bd43513", AREA16);
		AREAS.put("de665276-808d-4f77-9249-55b0334365d3", AREA16);
		AREAS.put("a43b77fd-89ca-49cc-8fa3-5e473df978a8", AREA16);
		AREAS.put("9efb5a4a-63cf-4302-b285-1663a0beaeb0", AREA17);
		AREAS.put("50e4f672-0bcd-4f0b-8473-142f0914f34a", AREA18);
		AREAS.put("44fcddaa-ff55-48b6-bbe0-b1f6fe06e9d4", AREA18);
		AREAS.put("4de88b01-115a-45dc-9b60-c4558928ba69", AREA19);
			
		// Runs only after every put. For example, key "9" gets the three HELP DESK TECNOLOGICO ids
		// and key "10" gets the single overflow id. List order follows HashMap iteration, not put
		// order.
		QUEUES_PER_AREA = AREAS.entrySet().stream()
			.collect(Collectors.groupingBy(
				e -> e.getValue().getAreaId(), 
				Collectors.mapping(Map.Entry::getKey, Collectors.toList())));

		//Lista Codice Tecnologiche 
		codeTecnologiche = Arrays.asList(
				"9975ad40-1faa-4655-8f75-1e56f7442371", // HELP DESK TECNOLOGICO
				"f2c953b4-cac1-41cb-b029-2e12e2ea58bb", // HELP DESK TECNOLOGICO
				"5d16569d-643d-4cda-9726-fa43de31bd49", // OVERFLOW HELP DESK TECNOLOGICO
				"94cb26cf-6a30-4ac2-b6fb-8225ae830973" // HELP DESK TECNOLOGICO
		);
		//Lista code di overflow
		overflowList = Arrays.asList(
				"1a8e8e49-37f3-48c4-999d-355971055221", // OVERFLOW CDG_RDC_PRODUZIONE FLUSSI
				"050c8bc4-9a1b-4171-acd5-efe80985b72a", // OVERFLOW CREDITO
				"905b0f64-8cf0-4f6c-bcfa-0092392a1071", // OVERFLOW DIREZIONALE E CRM
				"1b6b6776-b64f-4077-a86d-f1901301cd39", // OVERFLOW FINANZA
				"5d16569d-643d-4cda-9726-fa43de31bd49", // OVERFLOW HELP DESK TECNOLOGICO
				"33d24fa7-5a27-4a01-a4b7-d3f21d9adfef", // OVERFLOW SEGNALAZIONI E BILANCIO
				"39a8b433-b98b-4baf-95b1-101548e93f30", // OVERFLOW SISTEMI DISPOSITIVI
				"9efb5a4a-63cf-4302-b285-1663a0beaeb0" // OVERFLOW SPORTELLO E PRODOTTI DI BASE
		);
	}
}

/*
 * Builds a fixed lookup from queue id strings to the Area each belongs to, and the reverse
 * grouping from area id to queue ids. The ten Area constants are created first by static field
 * initialisers. The static block then fills AREAS with one entry per queue id, and only after the
 * last put does it derive QUEUES_PER_AREA from AREAS. Both maps are public static fields read
 * directly, so the data is ready once the class is initialised.
 */
package com.obdelia.purecloud.client;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class QueuesAndAreas {

	/**
	 * Each Area takes an area id string, a display name and a list of ids; QUEUES_PER_AREA groups
	 * by that id string, not by the constant name. Arrays.asList gives a fixed-size list, so add
	 * or remove on it throws UnsupportedOperationException.
	 */
	public static final Area AREA1 = new Area("1", "CDG_RISCHIO DI CREDITO_PRODUZIONE FLUSSI", 
			Arrays.asList(
				"66401d19-1739-4a90-bf85-367df03972d4",
				"fe9b2850-8079-40d7-a044-3f69878d132b",
				"8a7d8392-e6a8-4714-b141-468c513abb7d"));
			
	public static final Area AREA2 = new Area("2", "CREDITO", 
			Arrays.asList(
				"dab1eea2-c822-413e-9107-1d1944760dec",
				"bff96d3a-4c60-41fa-a428-83dd1ceed9db"));
			
	public static final Area AREA3 = new Area("3", "DIREZIONALE E CRM", 
			Arrays.asList(
				"c7390021-18c2-4110-9652-e7bca3ebd1f7",
				"53513f19-9b3a-4844-8e85-5bcd81eac468",
				"458cec2e-df58-4168-9112-78eb598b5940",
				"9209017d-e40d-4aec-b4b2-0aeb34b4ca45"));
			
	public static final Area AREA4 = new Area("4", "FINANZA", 
			Arrays.asList(
				"bd05cef4-d333-4f65-82d3-4b01a1f5595b",
				"d965ea18-d30b-4be7-a921-af08552651cd"));
			
	public static final Area AREA5 = new Area("5", "HELP DESK TECNOLOGICO", 
			Arrays.asList(
				"e9879c03-ec32-43d2-8362-5e728095bcf4",
				"f91776a3-9b66-4a94-b09a-100b2fc61763",
				"c720107b-d742-452b-adeb-fae8acf65699"));
			
	/**
	 * Area ids run 1 to 5 and then 7 to 11; no Area here uses "6", so QUEUES_PER_AREA never has a
	 * "6" key.
	 */
	public static final Area AREA7 = new Area("7", "SEGNALAZIONI E BILANCIO", 
			Arrays.asList(
				"88f905df-335f-4f93-9312-3b62d5786dc0",
				"f8b48915-99a2-4155-8daa-007d5aef229b",
				"dd656f0a-978d-4bb9-8912-9f6443d672f6",
				"f9ac03bd-c2dd-4a74-b6f7-e2ec3dc48e28"));
			
	public static final Area AREA8 = new Area("8", "SISTEMI DISPOSITIVI", 
			Arrays.asList(
				"8fb49624-8093-4368-9d92-a16d6cea77c3",
				"7ec58c6d-5063-472e-b38e-f9808b0f9edf",
				"bf91dae0-08a1-4e90-a802-718761949647",
				"07813640-1303-4cb4-8eff-7f8c7069b3d4",
				"c55d1d29-e0bb-43ed-b966-d6f0b23e2da6"));
			
	public static final Area AREA9 = new Area("9", "SPORTELLO E PRODOTTI DI BASE", 
			Arrays.asList(
				"6fe8a9d0-f492-4a41-b9c2-1e99a1df0de3",
				"a5942174-03bd-4736-a4c0-3d3d92e1f359",
				"50827d9b-34f2-4ef8-8b12-9341c6fce787",
				"14398b51-702f-458b-90ad-26810962e42a"));
			
	public static final Area AREA10 = new Area("10", "CLEAR", 
			Arrays.asList(
				""));
			
	public static final Area AREA11 = new Area("11", "SERVIZI INTEGRATIVI", 
			Arrays.asList(
				"8ec506a3-5828-4460-a28a-ac2cdc15ebfe"));
			
	/**
	 * Keyed by queue id, with one Area per key, so a second put for the same id would silently
	 * replace the first Area. The map stays mutable, but entries added after class initialisation
	 * never reach QUEUES_PER_AREA, which is computed only once.
	 */
	public static final Map<String, Area> AREAS = new HashMap<>();
	
	/**
	 * Not final, so it is assigned in the static block and other code can replace it.
	 */
	public static Map<String, List<String>> QUEUES_PER_AREA;

	static {
		 AREAS.put("152224cf-00b5-4ed0-bca2-ed5a80d1722c", AREA1);
		 AREAS.put("1a8e8e49-37f3-48c4-999d-355971055221", AREA1);
		 AREAS.put("5f6034a8-069b-4e3b-904d-9eec4a72333f", AREA1);
		 AREAS.put("6a4750f7-aacc-4053-822d-0a02db338e18", AREA1);
		 AREAS.put("245f6b1a-a9a9-4340-9ff3-274389c11c7d", AREA2);
		 AREAS.put("050c8bc4-9a1b-4171-acd5-efe80985b72a", AREA2);
		 AREAS.put("19961e06-8a37-4b70-bc3d-8fee584c31b6", AREA2);
		 AREAS.put("5c9fbe35-062c-47d8-9111-fbcb3ce76772", AREA3);
		 AREAS.put("dda6d8bf-ed5c-43bd-90af-6f3d4bc9ec48", AREA3);
		 AREAS.put("905b0f64-8cf0-4f6c-bcfa-0092392a1071", AREA3);
		 AREAS.put("f9545e98-0e44-4f16-ae85-8cf1f042b91d", AREA3);
		 AREAS.put("e48e6a44-4eda-4fcf-829c-dfa7b859beba", AREA3);
		 AREAS.put("e666071e-ccba-4fc3-9f82-dc035f9b2f09", AREA4);
		 AREAS.put("841f215c-5a28-4552-aa05-efdb69163e1f", AREA4);
		 AREAS.put("1b6b6776-b64f-4077-a86d-f1901301cd39", AREA4);
		 AREAS.put("94cb26cf-6a30-4ac2-b6fb-8225ae830973", AREA5);
		 AREAS.put("5d16569d-643d-4cda-9726-fa43de31bd49", AREA5);
		 AREAS.put("9975ad40-1faa-4655-8f75-1e56f7442371", AREA5);
		 AREAS.put("f2c953b4-cac1-41cb-b029-2e12e2ea58bb", AREA5);
		 AREAS.put("3d03768d-407d-407e-8687-64dc206600b0", AREA7);
		 AREAS.put("e673fa58-3027-4fff-8392-fad17c02cea8", AREA7);
		 AREAS.put("298c6bce-1398-438b-a0a1-bedae4c2ca70", AREA7);
		 AREAS.put("33d24fa7-5a27-4a01-a4b7-d3f21d9adfef", AREA7);
		 AREAS.put("808dfffc-062a-4c40-ab0b-e87e964f9931", AREA7);
		 AREAS.put("caee8a9f-cf57-4f3e-ada8-152c6eb6be18", AREA8);
		 AREAS.put("55d026d5-3a7a-479d-a328-4e9bfd748b3e", AREA8);
		 AREAS.put("936d1333-c3d5-4bac-87ab-118091a78560", AREA8);
		 AREAS.put("39a8b433-b98b-4baf-95b1-101548e93f30", AREA8);
		 AREAS.put("4864ac77-ba58-41eb-8cf5-5f3fa50d1456", AREA8);
		 AREAS.put("7325a2b4-cac9-4e14-88ff-2d503b9135ba", AREA8);
		 AREAS.put("a3896fee-747f-494b-a8b5-0ad72f227de1", AREA9);
		 AREAS.put("ca7e3435-c1dd-4e55-9893-6e594bd43513", AREA9);
		 AREAS.put("de665276-808d-4f77-9249-55b0334365d3", AREA9);
		 AREAS.put("9efb5a4a-63cf-4302-b285-1663a0beaeb0", AREA9);
		 AREAS.put("a43b77fd-89ca-49cc-8fa3-5e473df978a8", AREA9);
		 AREAS.put("50e4f672-0bcd-4f0b-8473-142f0914f34a", AREA10);
		 AREAS.put("44fcddaa-ff55-48b6-bbe0-b1f6fe06e9d4", AREA10);
		 AREAS.put("4de88b01-115a-45dc-9b60-c4558928ba69", AREA11);
		 
		// Groups the entries by their Area's id and keeps only the queue ids. For example, the
		// three AREA2 puts become key "2" with a three-element list. List order follows HashMap
		// iteration, not put order, and an Area with no AREAS entry gets no key at all.
		QUEUES_PER_AREA = AREAS.entrySet().stream()
			.collect(Collectors.groupingBy(
				e -> e.getValue().getAreaId(), 
				Collectors.mapping(Map.Entry::getKey, Collectors.toList())));

	}

}

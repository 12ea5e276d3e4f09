/*
 * Fixed lookup tables for the flussi, filled once by static initializers. FlussoFromId and
 * FlussoIDFromName map integer ids and names both ways, so they must be edited together. The
 * FLUSSO constants carry the same ids as strings. FLUSSI maps a routing queue id to its Flusso,
 * and QUEUES_PER_FLUSSO inverts it into lists of queue ids per flusso id.
 */
package com.obdelia.purecloud.sinergia.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class FlussiCode {

	public static final Map<Integer,String> FlussoFromId = new HashMap<>();
	
	static{
		FlussoFromId.put(1,"BLOCCO OTP");
		FlussoFromId.put(2,"DISPOSIZIONI");
		FlussoFromId.put(3,"FUNZIONI INFORMATIVE");
		FlussoFromId.put(4,"TRADING ONLINE");
		FlussoFromId.put(5,"ALTRE INFORMAZIONI");
		FlussoFromId.put(6,"SINERGIA-TEST");
	}	

	public static final Map<String,Integer> FlussoIDFromName = new HashMap<>();
	
	static{
		FlussoIDFromName.put("BLOCCO OTP",1);
		FlussoIDFromName.put("DISPOSIZIONI",2);
		FlussoIDFromName.put("FUNZIONI INFORMATIVE",3);
		FlussoIDFromName.put("TRADING ONLINE",4);
		FlussoIDFromName.put("ALTRE INFORMAZIONI",5);
		FlussoIDFromName.put("SINERGIA-TEST",6);
	}	


	
	/**
	 * FLUSS00 is put in no map here, so no queue resolves to it and QUEUES_PER_FLUSSO has no "0"
	 * key.
	 */
	public static final Flusso FLUSS00 = new Flusso("0","TOTALE");
	public static final Flusso FLUSSO1 = new Flusso("1","BLOCCO OTP");
	public static final Flusso FLUSSO2 = new Flusso("2","DISPOSIZIONI");
	public static final Flusso FLUSSO3 = new Flusso("3","FUNZIONI INFORMATIVE");
	public static final Flusso FLUSSO4 = new Flusso("4","TRADING ONLINE");
	public static final Flusso FLUSSO5 = new Flusso("5","ALTRE INFORMAZIONI");
	public static final Flusso FLUSSO6 = new Flusso("6","SINERGIA-TEST");

	
	/**
	 * Keyed by the values Queue.getId() returns; queues absent here are dropped from the report.
	 * Several keys share one Flusso instance, so a setter called on it changes every one of those
	 * entries. QUEUES_PER_FLUSSO is computed from this map after the static block below runs, in
	 * textual order, so declaring it above that block would leave it empty.
	 */
	public static final Map<String,Flusso> FLUSSI = new HashMap<>();
	
	static {
		
		FLUSSI.put("4ef876b9-247f-4e81-a27a-26e9a58fcbb7", FLUSSO1); // BLOCCO OTP
		FLUSSI.put("92cac718-e0e9-4de6-b441-1ee2d6139165", FLUSSO1); // BLOCCO OTP
		
		FLUSSI.put("23c7e305-81bb-40ff-bb6e-cdb9e20ef694", FLUSSO2); // DISPOSIZIONI
		FLUSSI.put("275be160-0e9b-4980-8e80-87e22b02c3c6", FLUSSO2); // DISPOSIZIONI
		FLUSSI.put("e32a36eb-e20f-4212-91d4-31ea084827ba", FLUSSO2); // DISPOSIZIONI
		FLUSSI.put("3d8953f2-a47b-43ad-aea5-cc56bcf266aa", FLUSSO2); // DISPOSIZIONI
		FLUSSI.put("8bcf6f35-c346-4549-b364-0b295ae1758f", FLUSSO2); // DISPOSIZIONI
		
		FLUSSI.put("9d3ed908-ced1-456b-b25b-a59ff6798891", FLUSSO3); // FUNZIONI INFORMATIVE
		FLUSSI.put("7c419c66-4f8d-4de7-8c8d-1acdf452b09e", FLUSSO3); // FUNZIONI INFORMATIVE
		FLUSSI.put("e204a897-8c0c-4ee1-8ca1-ebfb28fde241", FLUSSO3); // FUNZIONI INFORMATIVE
		FLUSSI.put("c3e0ab65-49d1-4fba-81c8-5ba7a6bc2653", FLUSSO3); // FUNZIONI INFORMATIVE
		FLUSSI.put("70548a30-d4e0-4dc5-8701-d95c81eefa3e", FLUSSO3); // FUNZIONI INFORMATIVE

		FLUSSI.put("d9861725-106b-4e5b-a019-be08220bcba8", FLUSSO4); // TRADING ONLINE
		FLUSSI.put("1cec9d5f-55a1-4524-9f00-faa21cf628d9", FLUSSO4); // TRADING ONLINE
		FLUSSI.put("aeb2cdad-3785-4e71-abf1-16a1bb7ad37d", FLUSSO4); // TRADING ONLINE
				
		FLUSSI.put("b04f45c5-bac1-4681-ad7c-3d9833c1613e", FLUSSO5); // ALTRE INFORMAZIONI
		FLUSSI.put("e035847f-7c4b-4207-8013-a6744be458f1", FLUSSO5); // ALTRE INFORMAZIONI
		FLUSSI.put("26aa9946-f76e-43a1-a6af-754a50ed1012", FLUSSO5); // ALTRE INFORMAZIONI
		FLUSSI.put("ec5939c8-9004-4b8f-9221-833ebfe7ccbc", FLUSSO5); // ALTRE INFORMAZIONI
		FLUSSI.put("39e18395-fc7c-4172-bcd1-ebf53be3aa7c", FLUSSO5); // ALTRE INFORMAZIONI

		// With these entries QUEUES_PER_FLUSSO gets, for example, key "2" with five queue ids and
		// key "6" with one. List order follows HashMap iteration.
		FLUSSI.put("781e73c9-5eab-4eb4-8f31-88e0469ab090", FLUSSO6); // SINERGIA TEST
		
	}
	
	//QUEUE DI OGNI FLUSSO
	public static Map<String, List<String>> QUEUES_PER_FLUSSO = FLUSSI.entrySet().stream()
			.collect(Collectors.groupingBy(e -> e.getValue().getFlussoId(),
					Collectors.mapping(Map.Entry::getKey,
							Collectors.toList())));
	
}

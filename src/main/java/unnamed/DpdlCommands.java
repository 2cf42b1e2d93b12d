/*
 * Holds script command names as public static String fields and a table of their call signatures
 * for display. At class initialization, commandTable is built from these fields by joining each
 * name to a parameter list and return type. The entries are grouped under bracketed section header
 * strings, and the native built-ins are written as literals. printCommandTable writes the table to
 * standard output. The fields are not final, so reassigning one later changes the value read
 * afterwards but leaves the table entry built from it unchanged.
 */
package unnamed;

/**
 * 
 * DPDL Commands
 * 
 */
public final class DpdlCommands {
	// =========================================================
	// Command name definitions
	public static String dpdlGetVersion = "DPDLAPI_getVersion";
	
	/**
	 * Kept apart from dpdlGetVersion; in the table both take no arguments and return a string.
	 */
	public static String dpdlGetEngineVersion = "DPDLAPI_getEngineVersion";
	
	/**
	 * The name and suffix are joined with no separator, so the listing reads
	 * DPDLAPI_getResultSet(int pos, string variableName)  return string with the trailing space
	 * kept.
	 */
	public static String dpdlGetResultSet = "DPDLAPI_getResultSet";
	
	/**
	 * Listed right after dpdlGetResultSet, taking no arguments and returning an int.
	 */
	public static String dpdlGetNrResults = "DPDLAPI_getNrResults";
	
	/**
	 * In the table this and dpdlSwapChunk both take a serviceName; the swap also takes a
	 * chunkName, and both return an int.
	 */
	public static String dpdlMallocService = "DPDLAPI_mallocDpdlService";
	
	public static String dpdlSwapChunk = "DPDLAPI_swapDpdlChunk";
	
	/**
	 * Listed with a file path and a query. The Var variant below appears in the table after
	 * dpdlClearCache, so table order does not follow field order.
	 */
	public static String dpdlProcessXPath = "DPDLAPI_processXPath";
	
	/**
	 * Its table entry takes a variable name, query, mode and output file, and returns an int.
	 */
	public static String dpdlProcessXPathVar = "DPDLAPI_processXPathVar";
	
	/**
	 * Per its table text, mode 0 prints to standard output and mode 1 to a file.
	 */
	public static String dpdlPrintScript = "DPDLAPI_printDpdlScript";
	
	public static String dpdlCallExtension = "DPDLAPI_callExtension";
	
	public static String dpdlClearCache = "DPDLAPI_clearCache";
	
	/**
	 * Listed with an instance, a script, a priority and a millisecond value, returning an int
	 * status.
	 */
	public static String dpdlCreateThread = "DPDLAPI_createThread";
	
	public static String dpdlExecScript = "DPDLAPI_execScript";
	
	/**
	 * Bluetooth names follow the [Bluetooth] header in the table. That header is a plain array
	 * element, so it prints the same way as the signatures do.
	 */
	public static String btDiscoverDevices = "DPDLAPI_discoverBTDevices";
	
	public static String btDiscoveryFinished = "DPDLAPI_discoverBTFinished";
	
	public static String btCreateServer = "DPDLAPI_createBTServer";
	
	public static String btCreateClient = "DPDLAPI_createBTClient";
	
	/**
	 * Listed as taking the int device returned by btCreateClient plus a data string; the read
	 * command below takes no arguments.
	 */
	public static String btSendClientData = "DPDLAPI_sendClientData";
	
	public static String btReadClientData = "DPDLAPI_readClientData";
	
	/**
	 * This and the Rx clear below are the only Bluetooth entries listed as void, each taking an
	 * int device.
	 */
	public static String btClearClientTx = "DPDLAPI_clearClientTX";
	
	public static String btClearClientRx = "DPDLAPI_clearClientRX";
	
	/**
	 * The OBEX server entry takes only a discovery mode, and its send entry below takes a data
	 * string.
	 */
	public static String btCreateObexServer = "DPDLAPI_createObexServer";
	
	public static String btSendObex = "DPDLAPI_sendObex";
	
	public static String btSearchClientsOnServer = "DPDLAPI_searchClientsOnServer";
	
	/**
	 * The server-side finished checks and their client-side counterparts further down are all
	 * listed as returning an int.
	 */
	public static String btDiscoveryServerFinished = "DPDLAPI_discoveryServerFinished";
	
	public static String btServiceDiscoveryServerFinished = "DPDLAPI_serviceDiscoveryServerFinished";
	
	public static String btConnectServerToClients = "DPDLAPI_connectServerToClients";
	
	public static String btSendServerData = "DPDLAPI_sendServerData";
	
	public static String btReadServerData = "DPDLAPI_readServerData";
	
	public static String btDisconnectServerToClients = "DPDLAPI_disconnectServerToClients";
	
	public static String btDiscoveryClientFinished = "DPDLAPI_discoveryClientFinished";
	
	public static String btServiceDiscoveryClientFinished = "DPDLAPI_serviceDiscoveryClientFinished";

	/**
	 * Listed with a client instance, while the two server address entries below take no arguments;
	 * all three return a string.
	 */
	public static String btGetClientAddr = "DPDLAPI_getClientBTAddr";
	
	public static String btGetServerAddr = "DPDLAPI_getServerBTAddr";
	
	public static String btGetServerVisibleAddr = "DPDLAPI_getServerVisibleBTAddr";
	
	/**
	 * MIDP names follow the [MIDP] header line in the table.
	 */
	public static String midpAlert = "MIDPLIB_Alert";
	
	public static String midpForm = "MIDPLIB_Form";
	
	public static String midpFormAppend = "MIDPLIB_FormAppend";
	
	public static String midpFormClear = "MIDPLIB_FormClear";
	
	/**
	 * The table lists the canvas as returning an int component, and the graphics entries below
	 * take that component as their first argument.
	 */
	public static String midpCanvas = "MIDPLIB_Canvas";
	
	public static String midpGraphicsSetCurrent = "MIDPLIB_graphicsSetCurrent";
	
	public static String midpGraphicsSetColor = "MIDPLIB_graphicsSetColor";
	
	public static String midpGraphicsRepaint = "MIDPLIB_graphicsRepaint";
	
	public static String midpGraphicsClear = "MIDPLIB_graphicsClear";
	
	/**
	 * Listed with a component, x, y and anchor, but with no string parameter.
	 */
	public static String midpGraphicsDrawString = "MIDPLIB_graphicsDrawString";
	
	public static String midpGraphicsDrawLine = "MIDPLIB_graphicsDrawLine";
	
	public static String midpGraphicsDrawRect = "MIDPLIB_graphicsDrawRect";
	
	public static String midpGraphicsFillRect = "MIDPLIB_graphicsFillRect";
	
	/**
	 * The table lists this as returning an rs_id, which each later record store entry takes as its
	 * first argument.
	 */
	public static String midpOpenRs = "MIDPLIB_openRS";
	
	public static String midpCloseRs = "MIDPLIB_closeRS";
	
	public static String midpDeleteRs = "MIDPLIB_deleteRS";
	
	public static String midpGetNumRecords = "MIDPLIB_getNumRecords";
	
	public static String midpEnumRecords = "MIDPLIB_enumRecords";
	
	public static String midpResetEnum = "MIDPLIB_resetEnum";
	
	public static String midpRebuildEnum = "MIDPLIB_rebuildEnum";
	
	public static String midpGetEnumNumRecords = "MIDPLIB_getEnumNumRecords";
	
	/**
	 * Listed as returning the next record id, which the set, get and delete data entries take as
	 * rec_id after the rs_id.
	 */
	public static String midpGetNextRecordId = "MIDPLIB_getNextRecordID";
	
	public static String midpGetRecordSize = "MIDPLIB_getRecordSize";
	
	public static String midpAddRsData = "MIDPLIB_addRSData";
	
	public static String midpSetRsData = "MIDPLIB_setRSData";
	
	public static String midpGetRsData = "MIDPLIB_getRSData";
	
	public static String midpDeleteRsData = "MIDPLIB_deleteRSData";
	
	/**
	 * Listed with an int field name returning an int, while the date command below takes no
	 * arguments and returns a string.
	 */
	public static String midpGetCalendarField = "MIDPLIB_getCalendarField";
	
	public static String midpGetCalendarDate = "MIDPLIB_getCalendarDate";
	
	/**
	 * Has no API prefix; it is the first signature under [DPDL] and is listed as include(string
	 * lib_path) returning an int.
	 */
	public static String includeKeyword = "include";
	
	// =========================================================
	// Command forms/templates list
	public static String [] commandTable = new String [] {
		"[DPDL]",
		
		includeKeyword + "(string lib_path)     return int",
		
		dpdlGetVersion + "()  return string",
		dpdlGetEngineVersion + "() return string",
		
		dpdlGetResultSet + "(int pos, string variableName)  return string ",
		dpdlGetNrResults + "() return int",
		
		dpdlMallocService + "(string serviceName) return int",
		dpdlSwapChunk + "(string serviceName, string chunkName)  return int ",
		
		dpdlProcessXPath + "(string filepath, string query)  return resultString",
		dpdlPrintScript + "(string package_name, int mode, string file)  return int  desc-> STDOUT: mode = 0   FILE: mode = 1 ",
		
		dpdlCallExtension + "(string extension_function)  return int",
		dpdlClearCache + "(string class_name)    return int",
		
		dpdlProcessXPathVar + "(string var_name, string query, string mode, string outputFile)    return int",
		
		dpdlCreateThread + "(int instance, string script, int priority, int milliseconds)    return int status",
		dpdlExecScript + "(string script) return int status",
		
		
		
		"[Bluetooth]",
		btDiscoverDevices + "()   return devices",
		btDiscoveryFinished + "() return int status",
		
		btCreateServer + "(int DISCOVERY_MODE, int authentication, int authorization, int encryption)  return int status",
		
		btCreateClient + "(int instance, int DISCOVERY_MODE, int authentication, int authorization, int encryption)   return int device",
		btSendClientData + "(int device, string data) return int status",
		btReadClientData + "()  return string data",
		btClearClientTx + "(int device)   void",
		btClearClientRx + "(int device)   void",
		btDiscoveryClientFinished + "()  return int discoveryFinished",
		btServiceDiscoveryClientFinished + "(int client_instance)  return int status",
		btGetClientAddr + "(int client_instance)  return string remoteDevice",
		
		btGetServerAddr + "()  return string remoteDevice",
		btGetServerVisibleAddr + "()   return string remoteDevice",
		btSearchClientsOnServer + "() return int status",
		
		btDiscoveryServerFinished + "() return int status",
		btServiceDiscoveryServerFinished + "() return int status",
		btConnectServerToClients + "() return int status",
		btSendServerData + "(string data) return int status",
		btReadServerData + "() return string data",
		btDisconnectServerToClients + "() return int status",
		
		btCreateObexServer + "(int DISCOVERY_MODE) return int status",
		btSendObex + "(string data) return int status",
		
		
		"[MIDP]",
		midpAlert + "(string title, string msg, int type)   return int commandPressed",
		midpForm + "(int instance, string title)   return int component_index",
		midpFormAppend + "(int component, string msg)   return int status",
		midpFormClear + "(int component)  return int status",
		midpCanvas + "(int instance) return int component",
		
		midpGraphicsSetCurrent + "(int component)",
		midpGraphicsSetColor + "(int component, int r, int g, int b)",
		midpGraphicsRepaint + "(int component)",
		midpGraphicsClear + "(int component)",
		midpGraphicsDrawString + "(int component, int x, int y, int anchor)",
		midpGraphicsDrawLine + "(int component, int x1, int y1, int x2, int y2)",
		midpGraphicsDrawRect + "(int component, int x, int y, int w, int h)",
		midpGraphicsFillRect + "(int component, int x, int y, int w, int h)",
		
		midpOpenRs + "(string name, int auth_mode, int writable, int create)  return int rs_id",
		midpCloseRs + "(int rs_id)   return int status",
		midpGetNumRecords + "(int rs_id)   return int nr_records",
		midpEnumRecords + "(int rs_id, int keepUpdated) return int status",
		midpResetEnum + "(int rs_id) return int status",
		midpRebuildEnum + "(int rs_id) return int status",
		midpGetEnumNumRecords + "(int rs_id) return status",
		midpGetNextRecordId + "(int rs_id)   return int next_rec_id",
		midpGetRecordSize + "(int rs_id)  return int size_bytes",		
		midpAddRsData + "(int rs_id, string data)  return int status",
		midpSetRsData + "(int rs_id, int rec_id, string data)   return int status",
		midpGetRsData + "(int rs_id, int rec_id)   return string data",
		midpDeleteRsData + "(int rs_id, int rec_id) return int status",
		
		midpGetCalendarField + "(int field_name)   return int value",
		midpGetCalendarDate + "()  return string date",
		
		
		
		"[native]",
		"println(string)",
		"print(string s)",
		"randInt(int bits, int modulo) return int res",
		"nextInt(int modulol) return int res",
		"abs(int val) return int res",
		"substring(string str, int off_start, int off_end) return string res",
		"strlen(string str) return int len",
		"setStartTime()",
		"getEndTime() return int time",
		"readln() return string line",
		"sleepNative(int time) result int status",
		"putMemArrayInt(int array_id, int val) return int status",
		"getMemArrayInt(int array_id, int index) return int entry",
		"putMemArrayStr(int array_id, string val) return int status",
		"getMemArrayStr(int array_id, int index) return string entry",
		"allocMemArray(int id, int minsize) return int status",
		"getMemArraySize(int id) return int size",
		"close(int handle)",
		"open(string file, string mode) return int handle",
		"write(int handle, string str)",
		"read(int handle) return string str",
		"eof() return int status",
		"api()",
		
		
	};
	
	/**
	 * Prints the command table.
	 */
	public static void printCommandTable() {
		// Walks the array in declaration order, so each header line prints right above the entries
		// it groups; concatenating an empty string leaves each entry's text as it is.
		for(int i = 0; i < commandTable.length; i ++)
			System.out.println(commandTable[i] + "");
		// Adds one more newline after the last entry, api(), leaving a blank line under the
		// listing.
		System.out.print("\n");
	}
}

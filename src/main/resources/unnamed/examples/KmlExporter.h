# sends the KML that KmlExporter stored to the serial port service of a Bluetooth peer
int rs
int d
int sent
string kml
rs = MIDPLIB_openRS("DSLStoGoogleEarthFormat.kml", 0, 0, 0)
kml = MIDPLIB_getRSData(rs, 1)
MIDPLIB_closeRS(rs)
# 10390323 is DiscoveryAgent.GIAC
d = DPDLAPI_createBTClient(0, 10390323, 0, 0, 0)
sent = DPDLAPI_sendClientData(d, kml)
if sent > 0
  MIDPLIB_Alert("KML", "sent " + sent + " bytes to " + DPDLAPI_getClientBTAddr(d), 0)
else
  MIDPLIB_Alert("KML", "not sent", 2)
endif

# Dpdl console: the engine version and the results of loading the sample packet
int f
int n
int i
f = MIDPLIB_Form(0, "Dpdl Console")
MIDPLIB_FormAppend(f, "Dpdl " + DPDLAPI_getVersion() + ", engine " + DPDLAPI_getEngineVersion())
MIDPLIB_FormAppend(f, "examples/sample.dpdl swapped in: " + DPDLAPI_mallocDpdlService("examples/sample.dpdl"))
n = DPDLAPI_getNrResults()
MIDPLIB_FormAppend(f, "results: " + n)
while i < n
  MIDPLIB_FormAppend(f, "lat " + DPDLAPI_getResultSet(i, "lat") + ", lon " + DPDLAPI_getResultSet(i, "lon") + ", name " + DPDLAPI_getResultSet(i, "name"))
  i = i + 1
endwhile
api()

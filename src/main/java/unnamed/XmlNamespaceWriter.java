package unnamed;

import java.io.IOException;
import java.io.Writer;

public abstract class XmlNamespaceWriter extends Writer {

	public abstract void writeAttribute(String fullname, String value) throws IOException;

	public abstract void writeToken(int type, String str) throws IOException;

	public abstract void writeNamespaceDeclaration(Bindings bindings, String qualName) throws IOException;

	public abstract void endElement() throws IOException;

	/**
	 * The context starts with empty bindings and grows as writeAttributeNs adds prefixes.
	 */
	public KeyedNode nsContext = new KeyedNode(null, Bindings.EMPTY, null);

	public final void writeAttributeNs(String ns, String ln, String value) throws IOException {
		String nsName = ln;
		if ( (ns != null) && (!"".equals(ns)) ) {
			// detect writable namespace
			String prefix = nsContext.value.findName(ns);

			// need to define the namespace prefix
			if( (prefix == null) || (prefix.equals("")) ) {
				// Picks the first prefix p0, p1, ... that is unbound in the current context.
				int i = 0;
				do {
					prefix = "p" + i++;
				}
				while (nsContext.value.getValue(prefix) != null);

				// creates a new node to keep the binding
				nsContext.value = new Bindings(nsContext.value, prefix, ns);
				// The binding joins the context before the declaration is written, so later
				// attributes in the same namespace reuse this prefix.
				writeAttribute("xmlns:" + prefix, ns);
			}
			nsName = prefix + ":" + ln;
		}

		writeAttribute(nsName, value);
	}

	/**
	 * writes a qualified name and declares the namespaces it introduces
	 */
	public final void writeQualifiedName(Bindings bindings, String uri, String local)throws IOException {
		/*
		 * If bindings are not explicitly given, use the
		 * current context.
		 */
		if (bindings == null)
			bindings = this.nsContext.value;

		// A null uri is treated as the empty namespace.
		if (uri == null)
			uri = "";

		String prefix = bindings.findName( uri );

		// An unknown uri is bound to the default prefix only in the local bindings; nsContext is
		// not changed here.
		if (prefix == null)
			bindings =new Bindings(bindings, "", uri);

		if (prefix == null || prefix.length() == 0)
			prefix = "";

		String qualName =
				prefix.length() == 0 ? local : prefix + ':' + local;

		Bindings saved = nsContext.value;

		writeNamespaceDeclaration(bindings, qualName);

		// Walks from the new bindings up to the saved context, declaring each binding that is not
		// shadowed and not already in scope. The continue still advances q via the loop condition.
		if(bindings!= saved) {
			Bindings q = bindings;
			do {
				String name = q.name;
				String value = q.value;

				// skip the following conditions:
				// - prefix bound to another URI in the new bindings
				// - binding already present in the saved context
				if( !bindings.getValue( name ).equals( value ) ||
						value.equals( saved.getValue( name ) ) )
					continue;

				writeAttribute(name.equals("") ? "xmlns" : "xmlns:" + name, value);
				// next ancestor binding
			} while ((q = q.parent) != null && q != saved) ;
		}
	}

}

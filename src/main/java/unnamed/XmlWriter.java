package unnamed;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;

//this class writes the nodes of a parsed XML input back out as text.
public final class XmlWriter {

  /**
   * Rebuilt on every serialize call, so one instance must not serialize two inputs at once.
   */
  private StringBuffer output = null;

  /**
   * On any exception the partial output is discarded and "Error" is returned. The reader is closed
   * in every case.
   */
  public final String serialize(InputStreamReader inputStreamReader, String namespace) {

    output = new StringBuffer();
    try {
      XmlReader reader = new XmlReader(inputStreamReader);
      XmlParser parser = new XmlParser();
      parser.parse(reader);
      parser.buildTree();

      TreeWalker treeWalker = new TreeWalker(parser, namespace);
      Object tempNode = null;
      // Top-level XmlNodes are written as elements (4). Every other node is written as raw text
      // (128) and must be a String, or the cast fails and "Error" is returned.
      for (Enumeration e = treeWalker.nodes.elements(); e.hasMoreElements();) {
        tempNode = e.nextElement();
        if (tempNode instanceof XmlNode) {
          writeNode(tempNode, 4);
        } else {
          writeNode(tempNode, 128);
        }
      }
    } catch (Exception exception) {
      writeLine("***Exception Occurred***");
      writeLine(exception.getMessage());
      return "Error";
    } finally {
      if (inputStreamReader != null) {
        try {
          inputStreamReader.close();
        } catch (IOException exception) {
          // A failed close only appends its message to the output, and the text is still returned.
          writeLine("***Exception Occurred***");
          writeLine(exception.getMessage());
        }// try..catch
      }// if inputStreamReader
    }// try..catch..finally
    return this.output.toString();
  }

  /**
   * Type codes: 4 element, 2 and 128 raw text, 1 comment, 32 processing instruction, 256 newline.
   * Any other code writes a marker line.
   */
  private void writeNode(Object node, int sType) {

    XmlNode e;
    String uri;
    switch (sType) {
      case 4: // element
        e = (XmlNode) node;

        uri = e.namespace;
        String objectName = e.name;
        int attrCount = e.getAttributeCount();
        int nodeCount = e.getChildCount();
        String prefix = "";
        String nodeString = null;
        String prefixName = null;
        // An empty namespace gets no prefix. Otherwise the prefix is looked up in the element's
        // namespace context, and an empty name also gives no prefix.
        if (uri.equals("")) {
          prefix = "";
        } else {
          prefixName = e.context.findName(uri);
          prefix = (!prefixName.equals("")) ? prefixName + ":" : "";
        }
        nodeString = "<" + prefix + objectName;
        write(nodeString);
        for (int i = 0; i < attrCount; i++) {
          XmlAttribute attribute = e.getAttributeAt(i);
          // An attribute in a namespace takes that namespace's prefix from the element's context.
          String attributePrefix = attribute.namespace.equals("") ? "" : e.context.findName(attribute.namespace) + ":";
          nodeString = " " + attributePrefix + attribute.name + "='" + escape(attribute.value) + "'";
          write(nodeString);
        }
        write(">");
        for (int i = 0; i < nodeCount; i++) {
          // Recurses once per nesting level. An element always gets a separate end tag, so an
          // empty one comes out as "<a></a>".
          writeNode(e.getChild(i), e.getType(i));
        }
        nodeString = "</" + prefix + objectName + ">";
        write(nodeString);
        break;
      case 128:
        write((String) node);
        break;
      case 1: // comment
        String comment = (String) node;
        comment = "<!-- " + comment + " -->";
        write(comment);
        break;
      case 32: // processing instruction
        String procInst = (String) node;
        procInst = "<?" + procInst + "?>";
        write(procInst);
        break;
      case 2:
        write((String) node);
        break;
      case 256:
        write("\n");
        break;
      default:
        writeLine("Unknown node type: " + sType);
    }//switch
  }//end writeNode

  /** The value with its ampersands, less-than signs and apostrophes as entities, to stand inside single quotes. */
  private static String escape(String value) {
    StringBuffer escaped = new StringBuffer();
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      escaped.append(c == '&' ? "&amp;" : c == '<' ? "&lt;" : c == '\'' ? "&apos;" : String.valueOf(c));
    }
    return escaped.toString();
  }

  private void write(String string) {

    output.append(string);
  }

  private void writeLine(String string) {
    output.append(string + "\n");
  }
}//end XmlWriter class

/*
 * Declares three hooks a bean implements to write itself, read itself and read its children
 * through XStream's hierarchical stream writers and readers.
 */
package com.renrevik.xml;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public interface XmlConverter {

		  public void marshal(HierarchicalStreamWriter writer, MarshallingContext context);
	
		  public void unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context);

		  public void unmarshalChild(HierarchicalStreamReader reader, UnmarshallingContext context);
}

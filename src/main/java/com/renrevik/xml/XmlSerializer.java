/*
 * Base for beans that read and write themselves as XML. Every fromXML and toXML method forwards to
 * the parser that getParser returns, and toXML passes this bean as the root object.
 */
package com.renrevik.xml;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;

public abstract class XmlSerializer<T> implements XmlConverter {

	/**
	 * Called once per read or write, so an implementation may return a shared parser or build a
	 * new one each time; building one reruns its initParser setup.
	 */
	protected abstract XmlParser<T> getParser();

	public T fromXML(URL obj) throws XmlParserException {
		return getParser().fromXML(obj);
	}

	public T fromXML(Reader xml) throws XmlParserException {
		return getParser().fromXML(xml);
	}

	public T fromXML(File xml) throws XmlParserException {
		return getParser().fromXML(xml);
	}

	public T fromXML(InputStream xml) throws XmlParserException {
		return getParser().fromXML(xml);
	}

	public T fromXML(String xml) throws XmlParserException {
		return getParser().fromXML(xml);
	}

	public String toXML() throws XmlParserException {
		// The bean itself is the root, so the subclass's fields, under the parser's XStream setup,
		// decide the output.
		return getParser().toXML(this);
	}

	public void toXML(OutputStream out) throws XmlParserException {
		getParser().toXML(this, out);
	}

	public void toXML(Writer out) throws XmlParserException {
		getParser().toXML(this, out);
	}

	// hacemos los converters no abstractos, ya que no necesariamente se
	// implementen por todos los beans serializables
	@Override
	public void marshal(HierarchicalStreamWriter writer,
			MarshallingContext context) {
	}

	@Override
	public void unmarshal(HierarchicalStreamReader reader,
			UnmarshallingContext context) {

	}

	/**
	 * Left empty like the other hooks, so calling it on this base reads nothing from the reader.
	 */
	@Override
	public void unmarshalChild(HierarchicalStreamReader reader,
			UnmarshallingContext context) {
	}
}

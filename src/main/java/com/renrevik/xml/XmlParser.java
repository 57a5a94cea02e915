/*
 * Wraps one XStream instance per parser, which the constructor creates and then hands to
 * subclasses so they can register their setup through initParser. The fromXML overloads each read
 * from a different source and cast the result to T. The toXML overloads write any object. All of
 * them log a failure and replace it with a bare XmlParserException.
 */
package com.renrevik.xml;

import android.util.Log;

import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;

public abstract class XmlParser<T> {

	private static final String TAG = XmlParser.class.getSimpleName();

	/**
	 *  xstream para leer XML
	 */
	private XStream mXstream;

	/**
	 * initParser runs inside this constructor, before a subclass's own field initializers and
	 * constructor body, so it must not rely on subclass fields.
	 */
	public XmlParser() {
		this.mXstream = new XStream();
		// XStream refuses every type it is not told to trust: trust the launcher's own XML beans.
		this.mXstream.allowTypesByWildcard(new String[] {"com.taldalia.avatarlauncher.xml.**"});
		init(mXstream);
	}

	/**
	 * Sits between the constructor and initParser; a subclass that overrides it must call super,
	 * or initParser will not run.
	 */
	protected void init(XStream xstream) {
		// agregar set de converters
		this.initParser(xstream);
	}
	
	public abstract void initParser(XStream xstream);

	public T fromXML(URL obj) throws XmlParserException {
		try {
			// The cast to T is unchecked after erasure, so a document of another type only
			// surfaces where the caller uses the result.
			return (T) this.mXstream.fromXML(obj);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Exception fromXML:" + e);
			// The original exception is only printed and logged; the one thrown carries no message
			// or cause.
			throw new XmlParserException();
		}
	}

	public T fromXML(Reader xml) throws XmlParserException {
		try {
			return (T) this.mXstream.fromXML(xml);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Exception fromXML:" + e);
			throw new XmlParserException();
		}
	}

	public T fromXML(File xml) throws XmlParserException {
		try {
			return (T) this.mXstream.fromXML(xml);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Exception fromXML:" + e);
			throw new XmlParserException();
		}
	}

	public T fromXML(InputStream xml) throws XmlParserException {
		try {
			return (T) this.mXstream.fromXML(xml);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Exception fromXML:" + e);
			throw new XmlParserException();
		}
	}

	public T fromXML(String xml) throws XmlParserException {
		try {
			return (T) this.mXstream.fromXML(xml);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Exception fromXML:" + e);
			throw new XmlParserException();
		}
	}

	public String toXML(Object root) throws XmlParserException {
		try {
			// Unlike fromXML, failures here are logged without printing a stack trace.
			return this.mXstream.toXML(root);
		} catch (Exception e) {
			Log.e(TAG, "toXML:" + e);
			throw new XmlParserException();
		}
	}

	public void toXML(Object obj, OutputStream out) throws XmlParserException {
		try {
			this.mXstream.toXML(obj, out);
		} catch (Exception e) {
			Log.e(TAG, "toXML:" + e);
			throw new XmlParserException();
		}

	}

	public void toXML(Object obj, Writer out) throws XmlParserException {
		try {
			this.mXstream.toXML(obj, out);
		} catch (Exception e) {
			Log.e(TAG, "toXML:" + e);
			throw new XmlParserException();
		}
	}

			
}

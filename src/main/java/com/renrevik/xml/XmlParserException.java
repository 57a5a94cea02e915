package com.renrevik.xml;

/**
 * Excepcion generica por parsear mal el XML.
 *
 */
public class XmlParserException extends Exception {

	private static final long serialVersionUID = 1L;

}

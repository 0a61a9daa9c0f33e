/*
 * Reads a paper sign catalog in XML through a SAX handler and builds one SignProductFormatRecord
 * for each product element that has a non-empty id. parse resets the shared fields and passes the
 * string to the SAX parser, which calls startElement, dataElement and endElement on this object.
 * Those callbacks move an integer state through the papersign, product, format and frame nesting.
 * Text content fills the current product or format, which setCurrentProduct and setCurrentFormat
 * create on demand. When a format or product element ends, it moves into the format list or the
 * product list, which getProductList reads after parse has returned.
 */
package ch.valsatra.allenium.protocol.parser;

import ch.valsatra.runtime.ValsaTraException;
import ch.valsatra.xml.XmlSaxHandler;
import ch.valsatra.xml.XmlSaxParser;
import ch.valsatra.xml.XmlUtility;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Simple parser for paper sign products and their formats.
 */
public class XMLPaperSignParser extends XmlSaxHandler {

   /**
    * Each state names the element the parser is currently inside; frame width and height sit
    * inside frame, which sits inside format, and endElement maps each state back to its parent's
    * state.
    */
   private static final int STATE_IDLE = 0;
   private static final int STATE_PAPERSIGN = 1;
   private static final int STATE_PAPERSIGN_PRODUCT = 2;
   private static final int STATE_PAPERSIGN_PRODUCT_NAMED = 3;
   private static final int STATE_PAPERSIGN_PRODUCT_ID = 4;
   private static final int STATE_PAPERSIGN_PRODUCT_FORMAT = 5;
   private static final int STATE_PAPERSIGN_PRODUCT_FORMAT_ID = 6;
   private static final int STATE_PAPERSIGN_PRODUCT_FORMAT_NAME = 7;
   private static final int STATE_PAPERSIGN_PRODUCT_FORMAT_WIDTH = 8;
   private static final int STATE_PAPERSIGN_PRODUCT_FORMAT_HEIGHT = 9;
   private static final int STATE_PAPERSIGN_PRODUCT_FORMAT_FRAME = 10;
   private static final int STATE_PAPERSIGN_PRODUCT_FORMAT_FRAME_WIDTH = 11;
   private static final int STATE_PAPERSIGN_PRODUCT_FORMAT_FRAME_HEIGHT = 12;


   /** current state. */
   private int state;
   
   /** sign definition list. */
   private ArrayList<SignProductFormatRecord> productList;
   /** format definition for current sign. */
   private ArrayList<SignProductFormatRecord.SignFormat> formatList;
   /** current sign parsed. */
   private SignProductFormatRecord currentProduct;
   /** current format parsed. */
   private SignProductFormatRecord.SignFormat currentFormat;
   
   /**
    * Parses an XML String containing products and specs.
    * @param productString XML encoded string
    * @throws ParserConfigurationException parser configuration problem
    * @throws SAXException problem during XML parsing
    * @throws IOException problem reading the data string
    */
   public void parse(String productString) throws ParserConfigurationException, SAXException, IOException {
	   // The product list, the state and the current product, format and format list are reset here.
	   // The current product and format are also cleared at the end of their elements.
	   this.productList = new ArrayList<SignProductFormatRecord>();
	   this.state = STATE_IDLE;
	   this.currentProduct = null;
	   this.currentFormat = null;
	   this.formatList = null;

	   XmlSaxParser saxParser = XmlUtility.createSaxParser();
	   saxParser.parse(productString, this);
   }
   
   /** @return list of parsed sign definitions. */
   public SignProductFormatRecord[] getProductList() {
	   // A new array is built on each call; productList is only created by parse, so this must
	   // follow a parse call.
	   SignProductFormatRecord[] list = new SignProductFormatRecord[this.productList.size()];
	   return this.productList.toArray(list);
   }
   
   @Override
   protected void startElement(String element, Attributes attr) throws SAXException {
      // Only container states accept child elements; a tag not expected at that level raises a
      // SAXException wrapping error 90002 with the element name, which stops the parse.
      switch (state) {
	  case STATE_IDLE:
		   if (element.equals("papersign")) {
			   this.state = STATE_PAPERSIGN;
		   }
		   else throw new SAXException(new ValsaTraException(90002, element));
		   break;

	  case STATE_PAPERSIGN:
		   if (element.equals("product")) {
			   this.state = STATE_PAPERSIGN_PRODUCT;
		   }
		   else throw new SAXException(new ValsaTraException(90002, element));
		   break;
		   
	  case STATE_PAPERSIGN_PRODUCT:
		  if (element.equals("id")) {
			  this.state = STATE_PAPERSIGN_PRODUCT_ID;
		  }
		  else if (element.equals("name")) {
			  this.state = STATE_PAPERSIGN_PRODUCT_NAMED;
		  }
		  else if (element.equals("format")) {
			  this.state = STATE_PAPERSIGN_PRODUCT_FORMAT;
		  }
		  else throw new SAXException(new ValsaTraException(90002, element));
		  break;
		  
	  case STATE_PAPERSIGN_PRODUCT_FORMAT:
		  if (element.equals("id")) {
			  this.state = STATE_PAPERSIGN_PRODUCT_FORMAT_ID;
		  }
		  else if (element.equals("name")) {
			  this.state = STATE_PAPERSIGN_PRODUCT_FORMAT_NAME;
		  }
		  else if (element.equals("width")) {
			  this.state = STATE_PAPERSIGN_PRODUCT_FORMAT_WIDTH;
		  }
		  else if (element.equals("height")) {
			  this.state = STATE_PAPERSIGN_PRODUCT_FORMAT_HEIGHT;
		  }
		  else if (element.equals("frame")) {
			  this.state = STATE_PAPERSIGN_PRODUCT_FORMAT_FRAME;
		  }
		  else throw new SAXException(new ValsaTraException(90002, element));
		  break;

	  case STATE_PAPERSIGN_PRODUCT_FORMAT_FRAME:
		  if (element.equals("width")) {
			  this.state = STATE_PAPERSIGN_PRODUCT_FORMAT_FRAME_WIDTH;
		  }
		  else if (element.equals("height")) {
			  this.state = STATE_PAPERSIGN_PRODUCT_FORMAT_FRAME_HEIGHT;
		  }
		  else throw new SAXException(new ValsaTraException(90002, element));
		  break;
		   
	  // Leaf states such as id or width accept no children, so a start tag inside them leaves the
	  // state unchanged.
	  default:
		  break;
      }
   }

   @Override
   protected void endElement(String element) throws SAXException {
	  switch(state) {
	  case STATE_PAPERSIGN:
		   this.state = STATE_IDLE;
		   break;
	  // A product is kept only when an id was read; one without an id is dropped together with the
	  // formats it collected. formatList is not null whenever currentProduct is set, because
	  // setCurrentProduct creates both together.
	  case STATE_PAPERSIGN_PRODUCT:
		   this.state = STATE_PAPERSIGN;

		   // parse completed, store current product
		   if (this.currentProduct != null && this.currentProduct.id != null && this.currentProduct.id.length() > 0) {
			   // sign id is defined
			   this.productList.add(this.currentProduct);
			   // attach formats to sign definition
			   this.currentProduct.format = new SignProductFormatRecord.SignFormat[this.formatList.size()];
			   this.currentProduct.format = this.formatList.toArray(this.currentProduct.format);
		   }
		   this.currentProduct = null;
		   this.formatList = null;
		   break;
	  case STATE_PAPERSIGN_PRODUCT_FORMAT: // fall through
		   // A format without a non-empty id still takes a slot, as null, so the product's format
		   // array has one entry for each format element. For example, three format elements where
		   // the second lacks an id give an array of length 3 with index 1 null.
		   if (this.currentFormat != null && this.currentFormat.getId() != null && this.currentFormat.getId().length() > 0) {
			   // ensure a sign definition exists
			   this.setCurrentProduct();
			   // add valid format spec
			   this.formatList.add(this.currentFormat);
		   }
		   else {
			   // placeholder for an incomplete format definition
			   this.setCurrentProduct();
			   this.formatList.add(null);
		   }
	   	   // Clearing the format makes the next format element start with a fresh SignFormat;
	   	   // control then falls through to return to the product state.
	   	   this.currentFormat = null;
	   case STATE_PAPERSIGN_PRODUCT_NAMED: // fall through
	   case STATE_PAPERSIGN_PRODUCT_ID:
		   this.state = STATE_PAPERSIGN_PRODUCT;
		   break;
		   
	  case STATE_PAPERSIGN_PRODUCT_FORMAT_ID: // fall through
	  case STATE_PAPERSIGN_PRODUCT_FORMAT_NAME: // fall through
	  case STATE_PAPERSIGN_PRODUCT_FORMAT_WIDTH: // fall through
	  case STATE_PAPERSIGN_PRODUCT_FORMAT_HEIGHT:
		   this.state = STATE_PAPERSIGN_PRODUCT_FORMAT;
	  	   break;
	  // Leaving frame keeps currentFormat, so the frame sizes and the visible sizes end up in the
	  // same SignFormat.
	  case STATE_PAPERSIGN_PRODUCT_FORMAT_FRAME:
		   this.state = STATE_PAPERSIGN_PRODUCT_FORMAT;
		   break;
	  case STATE_PAPERSIGN_PRODUCT_FORMAT_FRAME_WIDTH: // fall through
	  case STATE_PAPERSIGN_PRODUCT_FORMAT_FRAME_HEIGHT:
		   this.state = STATE_PAPERSIGN_PRODUCT_FORMAT_FRAME;
		   break;
      default:
		break;
	  }
   }

   @Override
   protected void dataElement(String element, String data) throws SAXException {
	   switch(state) {
	   // The first text of a leaf element creates the product or format; a repeated id or name
	   // element overwrites the earlier value.
	   case STATE_PAPERSIGN_PRODUCT_NAMED:
		   this.setCurrentProduct();
		   this.currentProduct.name = data;
		   break;
	   case STATE_PAPERSIGN_PRODUCT_ID:
		   this.setCurrentProduct();
		   this.currentProduct.id = data;
		   break;
	   case STATE_PAPERSIGN_PRODUCT_FORMAT_ID:
		   this.setCurrentFormat();
		   this.currentFormat.setId(data);
		   break;
	   case STATE_PAPERSIGN_PRODUCT_FORMAT_NAME:
		   this.setCurrentFormat();
		   this.currentFormat.setName(data);
		   break;
	   // Double.valueOf throws NumberFormatException for non-numeric text; nothing catches it
	   // here, so it ends the parse.
	   case STATE_PAPERSIGN_PRODUCT_FORMAT_FRAME_WIDTH:
		   this.setCurrentFormat();
		   this.currentFormat.setFrameWidth(Double.valueOf(data));
		   break;
	   case STATE_PAPERSIGN_PRODUCT_FORMAT_FRAME_HEIGHT:
		   this.setCurrentFormat();
		   this.currentFormat.setFrameHeight(Double.valueOf(data));
		   break;
	   case STATE_PAPERSIGN_PRODUCT_FORMAT_WIDTH:
		   this.setCurrentFormat();
		   // setVisibleWidth copies the value into the frame width only while that is still 0.0,
		   // so element order matters. Width 210 followed by frame width 230 gives a frame of 230,
		   // and frame width 230 followed by width 210 also keeps 230. Width 210 with no frame
		   // gives a frame of 210. Height works the same way.
		   this.currentFormat.setVisibleWidth(Double.valueOf(data));
		   break;
	   case STATE_PAPERSIGN_PRODUCT_FORMAT_HEIGHT:
		   this.setCurrentFormat();
		   this.currentFormat.setVisibleHeight(Double.valueOf(data));
		   break;
	   }
	   
   }

   /**
    * Set current sign, create a definition structure for the sign.
    */
   private void setCurrentProduct() {
	   // The product and its format list are created together, which lets endElement use
	   // formatList whenever currentProduct is set.
	   if (this.currentProduct == null) {
		   // create defintion of printer sign params
		   this.currentProduct = new SignProductFormatRecord();
		   this.formatList = new ArrayList<SignProductFormatRecord.SignFormat>();
	   }
   }

   /**
    * Set current format, create definition for format.
    */
   private void setCurrentFormat() {
	   // A format always belongs to a product, so format text that arrives before any product id
	   // or name still creates the enclosing product.
	   this.setCurrentProduct();
	   if (this.currentFormat == null) {
		   this.currentFormat = new SignProductFormatRecord.SignFormat();
	   }
   }
   
}

/*
 * Builds a TmxMap from TMX map XML as a SAX handler. startDocument creates the map, and
 * startElement creates tileset, layer and object records and sets flags for the enclosing element.
 * endElement attaches the collected properties and appends each finished record to the map. Tile
 * gids fill a layer grid row by row, either from tile elements with a gid attribute or from CSV
 * text gathered digit by digit in characters. Maps that are not orthogonal, and data encodings
 * other than CSV, are rejected with a SAXException, which stops the parse.
 */
package com.velritix.basiccore.session;

import android.util.Log;

import com.velritix.basiccore.engine.Tileset;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class TmxHandler extends DefaultHandler {
	
	/**
	 * These flags mark which element the parser is inside, and the startElement branches depend on
	 * them, so a property is stored on a tile or on a layer according to the flags.
	 */
	private boolean inLayer = false;
	private boolean inData = false;
	private boolean inProperties = false;
	private boolean inTileset = false;
	private boolean inTile = false;
	
	private boolean inObjectGroup = false;
	private String objectGroupName;
	
	/**
	 * Write position in the current layer grid, shared by tile elements and CSV text; it is reset
	 * when a layer starts and when its data ends.
	 */
	private int column = 0;
	private int row = 0;
	public int bufferSize = 10;
	/**
	 * Holds the digits of one CSV number, which may be split across characters calls. It is
	 * allocated once, so changing bufferSize later does not resize it, and digits beyond its
	 * length are dropped.
	 */
	private char [] buffer = new char [bufferSize];
	private int bufferPos = 0;
	
	private String gid;
	private String tileId;
	
	TmxMap map;
	TmxLayer currentLayer;
	TmxTileset currentTileset;
	/**
	 * Tile properties map a tile id string to a map of property names to values.
	 */
	HashMap tileProperties;
	HashMap layerProperties; 
	TmxObject currentObject;
	
	@Override 
	public void endDocument() {
	}
	
	@Override 
	public void startDocument() {
            map = new TmxMap();
	}
	
	@Override 
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException { 
		if (localName.equals("map")) {
			// make sure that we support this type of orientation
			if (!attributes.getValue("orientation").equals("orthogonal")) throw new SAXException("Unsupported orientation. Parse Terminated.");
			
			map.orientation = attributes.getValue("orientation");
			map.height = Integer.parseInt(attributes.getValue("height"));
			map.width = Integer.parseInt(attributes.getValue("width"));
			map.tileWidth = Integer.parseInt(attributes.getValue("tilewidth"));
			map.tileHeight = Integer.parseInt(attributes.getValue("tileheight"));
			
		} else if (localName.equals("tileset")) {
			inTileset = true;
			currentTileset = new TmxTileset();
			currentTileset.firstGid = Integer.parseInt(attributes.getValue("firstgid"));
			currentTileset.tileWidth = Integer.parseInt(attributes.getValue("tilewidth"));
			currentTileset.tileHeight = Integer.parseInt(attributes.getValue("tileheight"));
			currentTileset.name = attributes.getValue("name");
                        // A name with no registered Tileset is logged, and parsing continues with
                        // a null texture.
                        currentTileset.texture = Tileset.getByName(currentTileset.name);
                        if( currentTileset.texture == null ) {
                            Log.e("TMXHandler", "startElement - null tileset - " + currentTileset.name );
                        }
			
			tileProperties = new HashMap();
			
		} else if (inTileset == true && localName.equals("image")) {
			currentTileset.source = attributes.getValue("source");
			currentTileset.imageWidth = Integer.parseInt(attributes.getValue("width"));
			currentTileset.imageHeight = Integer.parseInt(attributes.getValue("height"));
			
		} else if (inTileset == true && localName.equals("tile")) {
			inTile = true;
			tileId = attributes.getValue("id");
			
		} else if (inTile == true && localName.equals("properties")) {
			inProperties = true;
			// Each tile id gets a fresh map, so a repeated id replaces the earlier properties.
			tileProperties.put(tileId, new HashMap());
			
		} else if (inLayer == true && localName.equals("properties")) {
			inProperties = true;	
			
		} else if (inTile == true && inProperties == true && localName.equals("property")) {
			((HashMap) tileProperties.get(tileId)).put(attributes.getValue("name"),attributes.getValue("value"));	
		
		} else if (inLayer == true && inProperties == true && localName.equals("property")) {
                    layerProperties.put(attributes.getValue("name"),attributes.getValue("value"));		
                    
		} else if (localName.equals("layer")) {
			inLayer = true;
			currentLayer = new TmxLayer();
			currentLayer.name = attributes.getValue("name");
			currentLayer.width = Integer.parseInt(attributes.getValue("width"));
			currentLayer.height = Integer.parseInt(attributes.getValue("height"));
			if (currentLayer.width < 1 || currentLayer.height < 1) throw new SAXException("Invalid layer size. Parse Terminated.");
			
			if (attributes.getValue("opacity") != null) currentLayer.opacity = Double.parseDouble(attributes.getValue("opacity"));
			
			// The grid is indexed [row][column], and cells that are never written stay 0.
			currentLayer.data = new int [currentLayer.height][currentLayer.width];
			column = 0;
			row = 0;
			
			layerProperties = new HashMap();
			
		} else if (localName.equals("data")) {
			inData = true;
			
			// make sure we have an encoding we support 
			if (attributes.getValue("encoding") != null ) {
				if (!attributes.getValue("encoding").equals("csv")) throw new SAXException("Unsupported encoding. Parse Terminated.");
			} 
			
			
			
		} else if (inData == true && localName.equals("tile")) {
				
			gid = attributes.getValue("gid");
			if (gid != null) {
		
				currentLayer.data[row][column] = Integer.parseInt(gid);
				
				// Row-major advance: after the last column the next row begins, and at the last
				// cell the position stops, so extra gids overwrite it; in a 3 by 2 layer the
				// seventh gid replaces the sixth.
				if (column < currentLayer.width - 1) {
					column++;
				} else {
					if (row < currentLayer.height - 1) {
						 column = 0;
						 row++;
					}
				}
			}
			
		} else if (localName.equals("objectgroup")) {
			inObjectGroup = true;
			objectGroupName = attributes.getValue("name");
			
		} else if (localName.equals("object")) {
			currentObject = new TmxObject();
			currentObject.name = attributes.getValue("name");
			currentObject.type = attributes.getValue("type");
			if (attributes.getValue("x") != null) currentObject.x  = Integer.parseInt(attributes.getValue("x"));
			if (attributes.getValue("y") != null) currentObject.y = Integer.parseInt(attributes.getValue("y"));
			if (attributes.getValue("width") != null) currentObject.width = Integer.parseInt(attributes.getValue("width"));
			if (attributes.getValue("height") != null) currentObject.height = Integer.parseInt(attributes.getValue("height"));
			
			// Objects outside any objectgroup get a null group.
			if (inObjectGroup) {
				currentObject.group = objectGroupName;
			} else {
				currentObject.group = null;
			}
		} 
	
	} 
	
	@Override 
	public void endElement(String uri, String localName, String name) {
		
		if (localName.equals("map")) {
		
			
		} else if (localName.equals("tileset")) {
			inTileset = false;
			
                        // assign the hashmap to the tileset
			currentTileset.tileProperties = tileProperties;
			tileProperties = null; // clean this for next tileset
			
                        // add the tileset
			map.tilesets.add(currentTileset);
			currentTileset = null; // clean this for next tileset
			
		} else if (localName.equals("tile")) {
			inTile = false;
			// This also runs for tile elements inside data, where it only resets tileId.
			tileId = "-1";
			
		} else if (localName.equals("properties")) {
		
			// One flag serves both tile and layer properties, so properties outside a tile or a
			// layer are never recorded.
			inProperties = false;
			
		} else if (localName.equals("layer")) {
		
			inLayer = false;
			
			// assign the hashmap to the current layer
			currentLayer.properties = layerProperties;
			
			
			map.layers.add(currentLayer);
			currentLayer = null;
			
		} else if (localName.equals("data")) {
			
			inData = false;
			
			// if we got characters and put it in the buffer
			if (bufferPos > 0) {
			    String value = new String(buffer, 0, bufferPos);
			    currentLayer.data[row][column] = Integer.parseInt(value);
			}
			bufferPos = 0;
			
			// reset values for the next data chunk
			column = 0; 
			row = 0;
		} else if (localName.equals("objectgroup")) {
				inObjectGroup = false;
		} else if (localName.equals("object")) {
                    map.objects.add(currentObject);
		}
	} 

	// Collects the digits in a char array
	// rather than in a String.
	@Override 
	public void characters(char[] ch, int start, int length) {
            if (inData == true) {
                for (int i = 0; i < length; i++) {		
                    // if we got a number, append it to the buffer
                    // we don't care about spaces or other special characters within the tag
                    if (ch[start + i] <= '9' && ch[start + i] >= '0') {
                            if (bufferPos < buffer.length) {
                                buffer[bufferPos] = ch[start + i];
                                bufferPos++;
                            }
                    } else {	
                        // Any non-digit ends the pending number: for the text 1,2 the comma stores
                        // 1, and the 2 is stored when data ends.
                        String value = new String(buffer, 0, bufferPos);
                        if (!value.trim().equals("") && bufferPos != 0) {
                            currentLayer.data[row][column] = Integer.parseInt(value);
                            bufferPos = 0;

                            // The same advance and stop-at-the-last-cell rule as for tile
                            // elements.
                            if (column < currentLayer.width - 1) {
                                    column++;
                            } else {
                                    if (row < currentLayer.height - 1) {
                                             column = 0;
                                             row++;
                                    }
                            }
                        }					
                    }
                } 
            }
	} 
}

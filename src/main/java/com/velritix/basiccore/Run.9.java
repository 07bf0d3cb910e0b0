/*
 * Implements interpreter handlers for tileset, tile map and sprite commands. Each handler consumes
 * its keyword token with expect, then parses object and numeric arguments in a fixed order through
 * parseObjectExpr and parseAdditive. Only after that does it change a Tileset, TilesetAtlas or
 * PhysicsSprite, or pass one to the engine or TilesetManager. Errors are recorded with setError
 * and queried with hasError rather than thrown, so handlers check hasError before casting a parsed
 * handle's value. Optional trailing arguments are found by peeking at the shared currentToken for
 * token 44. Statement handlers return -4 right after raising their own error and -2 otherwise,
 * while function handlers return a value or a handle.
 */
package com.velritix.basiccore;
import android.app.Activity;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.speech.tts.TextToSpeech;
import android.view.View;

/**
 * Besides the Activity and listener callbacks, the class hosts the command handlers below, which
 * all read from one token stream through expect, parseObjectExpr and parseAdditive.
 */
public class Run extends Activity implements SensorEventListener, LocationListener,
        TextToSpeech.OnInitListener, View.OnClickListener {

    static DatabaseWrapper[] slots;
    /**
     * Lookahead token that handlers test before calling expect, so optional arguments are consumed
     * only when the next token matches. Being static, it is shared by every Run instance.
     */
    private static int currentToken = 0;
    /**
     * Receives sprites from the layer commands below, which dereference it without a null check
     * once hasDisplayScaler has passed.
     */
    private com.velritix.basiccore.engine.Engine engine;

    // ── Sprite2 commands ──────────────────────────────────────────────────────

    private int setTilesetMapping() {
        // Arguments are read in the order atlas, tileset, x and y, each after a 44 token. The
        // atlas is only requested as kind 14 from parseObjectExpr, and only the tileset's kind is
        // tested below.
        expect(10189);
        ObjectHandle atlas = parseObjectExpr(14);
        expect(44);
        ObjectHandle tileset = parseObjectExpr(0);  // tileset
        expect(44); // x
        int x = toIntChecked(parseAdditive());
        expect(44); // y
        int y = toIntChecked(parseAdditive());
        if ( hasError() ) {
            return -2;
        }

        // A tileset handle of kind 13 or 16 is accepted; anything else raises ERR_WRONGOBJECT and
        // returns before the casts that follow.
        if ( tileset.kind!=13&&tileset.kind!=16 ) {
            setError(R.string.ERR_WRONGOBJECT, null);
            return -4;
        }

        com.velritix.basiccore.engine.TilesetAtlas a = (com.velritix.basiccore.engine.TilesetAtlas)atlas.value;
        com.velritix.basiccore.engine.Tileset t = (com.velritix.basiccore.engine.Tileset) tileset.value;
        // A tileset can be linked to at most one atlas, so mapping it again requires
        // clearTilesetMapping first.
        if (t.atlas != null) {
            setError (R.string.ERR_GEN_TILESETALREADYMAPPED, null);
            return -4;
        }

        // The tileset must fit inside the atlas from offset (x, y). For example, a 64-wide tileset
        // at x 200 in a 256-wide atlas gives 264 > 256, which raises ERR_GEN_TILESETTOOBIG.
        // Negative offsets are not rejected by this test.
        if ((t.width + x <= a.width) && (t.height + y <= a.height)) {
            // tileCount doubles as the scan index. After the loop it holds the slot the tileset
            // went into, or tiles.length when every slot was occupied; in that case nothing is
            // stored and no error is set.
            a.tileCount = 0;
            while (a.tileCount < a.tiles.length) {
                if (a.tiles[a.tileCount] == null) {
                    a.tiles[a.tileCount] = t;

                    a.tiles[a.tileCount].atlasX = x;
                    // The cached vertices are marked stale after each offset change, so they
                    // reflect the new atlas position.
                    a.tiles[a.tileCount].vertices.updateBuffer();
                    a.tiles[a.tileCount].atlasY = y;
                    a.tiles[a.tileCount].vertices.updateBuffer();
                    // setAtlas stores the back reference that the t.atlas test above and
                    // clearTilesetMapping both rely on.
                    a.tiles[a.tileCount].setAtlas(a);
                    break;
                }
                a.tileCount++;
            }
        }
        else {
            setError (R.string.ERR_GEN_TILESETTOOBIG, null);
            return -4;
        }

        return -2;
    }

    private int clearTilesetMapping() {
        // Takes only a tileset argument. Unmapping a tileset that has no atlas does nothing and
        // still returns -2.
        expect(10260);
        ObjectHandle tileset = parseObjectExpr(0); // tileset
        if ( tileset.kind!=13 && tileset.kind!=16 ) {
            setError(R.string.ERR_WRONGOBJECT, null);
            return -4;
        }

        if ( !hasError() ) {
            com.velritix.basiccore.engine.Tileset t = (com.velritix.basiccore.engine.Tileset) tileset.value;
            com.velritix.basiccore.engine.TilesetAtlas a = t.atlas;
            if (a != null) {
                // The back reference is cleared first. Then every atlas slot holding this same
                // tileset object is nulled, which frees it for a later setTilesetMapping.
                // tileCount again ends equal to tiles.length.
                t.setAtlas((com.velritix.basiccore.engine.TilesetAtlas)null);
                a.tileCount = 0;
                while (a.tileCount < a.tiles.length) {
                    if (a.tiles[a.tileCount] == t) {
                        a.tiles[a.tileCount] = null;
                    }
                    a.tileCount++;
                }
            }
        }

        return -2;
    }

    private int freeTileMap () {
        // The display scaler check runs before the keyword is consumed, so on failure no tokens
        // are read at all.
        if ( !hasDisplayScaler() ) {
            setError(R.string.ERR_GEN_GAMEENGINENOTON, null);
            return -4;
        }
        expect(10190);
        ObjectHandle map = parseObjectExpr(14);
        if ( !hasError() ) {
            com.velritix.basiccore.engine.TilesetAtlas a = (com.velritix.basiccore.engine.TilesetAtlas) map.value;
                if (a != null) {
                    // The atlas goes to TilesetManager.queueLoad, and a null atlas value is
                    // skipped here.
                    com.velritix.basiccore.engine.TilesetManager.queueLoad(a);
                }
            }
        return -2;
    }

    private int resetTileMap () {
        if ( !hasDisplayScaler() ) {
            setError(R.string.ERR_GEN_GAMEENGINENOTON, null);
            return -4;
        }

        // Same guard and syntax as freeTileMap, but it hands the atlas to
        // TilesetManager.queueChange without testing it for null.
        expect(10261);
        ObjectHandle map = parseObjectExpr(14);
        if ( !hasError() ) {
            com.velritix.basiccore.engine.TilesetAtlas a = (com.velritix.basiccore.engine.TilesetAtlas) map.value;
            com.velritix.basiccore.engine.TilesetManager.queueChange(a);
        }
        return -2;
    }

    private int initTileMap () {
        if ( !hasDisplayScaler() ) {
            setError(R.string.ERR_GEN_GAMEENGINENOTON, null);
            return -4;
        }

        // Same guard and syntax again, this time routing the atlas to TilesetManager.queueRemoval.
        expect(10262);
        ObjectHandle map = parseObjectExpr(14);
        if ( !hasError() ) {
            com.velritix.basiccore.engine.TilesetAtlas a = (com.velritix.basiccore.engine.TilesetAtlas) map.value;
            com.velritix.basiccore.engine.TilesetManager.queueRemoval(a);
        }
        return -2;
    }

    private int resetAllTileMaps() {
        if ( !hasDisplayScaler() ) {
            setError(R.string.ERR_GEN_GAMEENGINENOTON, null);
            return -4;
        }

        // Takes no arguments. After the keyword, TilesetManager.reloadLive is called with nothing
        // to select a particular map.
        expect(10263);
        if (hasError() == false) {
            com.velritix.basiccore.engine.TilesetManager.reloadLive();
        }
        return -2;
    }

    // ── Sprite instance data commands ──────────────────────────────────────────

    private ObjectHandle createSpriteFromTile() {
        // Function form: keyword, then a parenthesised tileset of kind 13 and an optional integer
        // type after a 44 token, which defaults to 0. Any parse error returns null, so no sprite
        // is built.
        expect(50021);
        expect(40);
        ObjectHandle tile = parseObjectExpr(13); // OBJ_TILESET
        int type = 0;
        if (currentToken==44){
            expect(44);
            type = toIntChecked(parseAdditive());
        }
        expect(41);
        if ( hasError() ) {
            return null;
        }

        com.velritix.basiccore.engine.Tileset t = (com.velritix.basiccore.engine.Tileset) tile.value;
        com.velritix.basiccore.engine.PhysicsSprite s = new com.velritix.basiccore.engine.PhysicsSprite (t);
        s.type = type;
        // New sprites start on tile 1, the lowest index that the 1-based range check in
        // setSpriteTileIndex accepts.
        s.setTileIndex(1);
        // The collision radius is taken after the tile is set, as half the scaled width; a scaled
        // width of 32 gives radius 16.
        s.radius = s.getScaledWidth() / 2.0F;
        // Wrapped as kind 15, the sprite kind every other sprite handler requests from
        // parseObjectExpr.
        return new ObjectHandle(15, s);
    }

    private ObjectHandle cloneSprite() {
        expect(50032);
        expect(40);
        ObjectHandle s = parseObjectExpr(15); // OBJ_SPRITE
        expect(41);
        if ( hasError() ) {
            return null;
        }

        com.velritix.basiccore.engine.PhysicsSprite c = (com.velritix.basiccore.engine.PhysicsSprite)s.value;
        // The returned handle wraps whatever c.copy() gives back, not the source sprite object
        // itself.
        return new ObjectHandle(15, c.copy());
    }

    private int addSpriteToLayer () {
        // Requires the display scaler. The layer must lie in [0, Engine.layerCount), and this
        // range test runs before hasError is consulted.
        if ( !hasDisplayScaler() ) {
            setError(R.string.ERR_GEN_GAMEENGINENOTON, null);
            return -4;
        }

        expect(10191);
        ObjectHandle s = parseObjectExpr(15); // OBJ_SPRITE
        expect(44);
        int layer = toIntChecked(parseAdditive());
        if ((layer < 0) || (layer >= com.velritix.basiccore.engine.Engine.layerCount)) {
            setError (R.string.ERR_GEN_INVALIDLAYER, null);
            return -4;
        }

        if (hasError() == false) {
            com.velritix.basiccore.engine.PhysicsSprite p = (com.velritix.basiccore.engine.PhysicsSprite) s.value;
            // A false result from engine.addSprite is reported as ERR_GEN_TOOMANYSPRITES.
            if (engine.addSprite(p, layer) == false) {
                setError (R.string.ERR_GEN_TOOMANYSPRITES, null);
                return -4;
            }
        }

        return -2;
    }

    private int insertSpriteToLayer() {
        if ( !hasDisplayScaler() ) {
            setError(R.string.ERR_GEN_GAMEENGINENOTON, null);
            return -4;
        }

        // Identical to addSpriteToLayer, except that the sprite is added through addSpriteReverse.
        expect(10256);
        ObjectHandle s = parseObjectExpr(15); // OBJ_SPRITE
        expect(44);
        int layer = toIntChecked(parseAdditive());
        if ((layer < 0) || (layer >= com.velritix.basiccore.engine.Engine.layerCount)) {
            setError (R.string.ERR_GEN_INVALIDLAYER, null);
            return -4;
        }

        if (hasError() == false) {
            com.velritix.basiccore.engine.PhysicsSprite p = (com.velritix.basiccore.engine.PhysicsSprite) s.value;
            if (engine.addSpriteReverse(p, layer) == false) {
                setError (R.string.ERR_GEN_TOOMANYSPRITES, null);
                return -4;
            }
        }

        return -2;
    }

    private int setSpriteLayer() {
        if ( !hasDisplayScaler() ) {
            setError(R.string.ERR_GEN_GAMEENGINENOTON, null);
            return -4;
        }

        expect(10257);
        ObjectHandle s = parseObjectExpr(15); // OBJ_SPRITE
        expect(44);
        int layer = toIntChecked(parseAdditive());
        if ((layer < 0) || (layer >= com.velritix.basiccore.engine.Engine.layerCount)) {
            setError (R.string.ERR_GEN_INVALIDLAYER, null);
            return -4;
        }

        if (hasError() == false) {
            com.velritix.basiccore.engine.PhysicsSprite sprite = (com.velritix.basiccore.engine.PhysicsSprite) s.value;
            // The sprite is re-added only when its current group differs from the target layer.
            // Naming the layer it is already in leaves the engine untouched and returns -2.
            if ((sprite.group != layer) && (engine.addSprite(sprite, layer) == false)) {
                setError (R.string.ERR_GEN_TOOMANYSPRITES, null);
                return -4;
            }
        }

        return -2;
    }

    private int setSpriteLayerOrder (){
        if ( !hasDisplayScaler() ) {
            setError(R.string.ERR_GEN_GAMEENGINENOTON, null);
            return -4;
        }

        expect(10258);
        ObjectHandle s = parseObjectExpr(15); // OBJ_SPRITE
        expect(44);
        int layer = toIntChecked(parseAdditive());
        if ((layer < 0) || (layer >= com.velritix.basiccore.engine.Engine.layerCount)) {
            setError (R.string.ERR_GEN_INVALIDLAYER, null);
            return -4;
        }

        if (hasError() == false) {
            com.velritix.basiccore.engine.PhysicsSprite sprite = (com.velritix.basiccore.engine.PhysicsSprite) s.value;
            // Same as setSpriteLayer, but the sprite is re-added through addSpriteReverse.
            if ((sprite.group != layer) && (engine.addSpriteReverse(sprite, layer) == false)) {
                setError (R.string.ERR_GEN_TOOMANYSPRITES, null);
                return -4;
            }
        }

        return -2;
    }

    private int setSpriteIndex() {
        expect(10192);
        ObjectHandle s = parseObjectExpr(15); // OBJ_SPRITE
        expect(44);
        int type = toIntChecked(parseAdditive());
        if ( hasError() ) {
            return -2;
        }

        com.velritix.basiccore.engine.PhysicsSprite p = (com.velritix.basiccore.engine.PhysicsSprite) s.value;
        // Only the sprite's type field changes, and no range is enforced on it.
        p.type = type;
        return -2;
    }

    private int setSpriteTileIndex() {
        expect(10193);
        ObjectHandle s = parseObjectExpr(15); // OBJ_SPRITE
        expect(44);
        int index = toIntChecked(parseAdditive());
        if ( hasError() ) {
            return -2;
        }

        com.velritix.basiccore.engine.PhysicsSprite p = (com.velritix.basiccore.engine.PhysicsSprite) s.value;
        // Tile indices are 1-based up to tilesWide*tilesHigh. A 4 by 3 tileset accepts 1 to 12,
        // while 0 or 13 raise ERR_GEN_TILEINDEXRANGE.
        if ((index <= 0) || (index > p.tileset.tilesWide * p.tileset.tilesHigh)) {
            setError (R.string.ERR_GEN_TILEINDEXRANGE, null);
            return -4;
        }

        p.setTileIndex(index);
        return -2;
    }

    private int setSpriteRed() {
        expect(10194);
        ObjectHandle s = parseObjectExpr(15); // OBJ_SPRITE
        expect(44);
        float red = (float) parseAdditive();
        // Colour channels are given as percentages from 0 to 100 and stored as fractions from 0 to
        // 1, so 50 becomes tintR 0.5. The range test runs before hasError is checked.
        if ((red < 0) || (red > 100)) {
            setError (R.string.ERR_GEN_INVALIDCOLORVALUE, null);
            return -4;
        }

        if (hasError() == false) {
            com.velritix.basiccore.engine.PhysicsSprite sprite = (com.velritix.basiccore.engine.PhysicsSprite) s.value;
            sprite.tintR = red / 100;
        }

        return -2;
    }

    private int setSpriteGreen() {
        expect(10195);
        ObjectHandle s = parseObjectExpr(15); // OBJ_SPRITE
        expect(44);
        float green = (float) parseAdditive();
        // Same percentage rule as red: 25 is stored as tintG 0.25.
        if ((green < 0) || (green > 100)) {
            setError (R.string.ERR_GEN_INVALIDCOLORVALUE, null);
            return -4;
        }

        if (hasError() == false) {
            com.velritix.basiccore.engine.PhysicsSprite sprite = (com.velritix.basiccore.engine.PhysicsSprite) s.value;
            sprite.tintG = green / 100;
        }

        return -2;
    }

    private int setSpriteBlue() {
        expect(10196);
        ObjectHandle s = parseObjectExpr(15); // OBJ_SPRITE
        expect(44);
        float blue = (float) parseAdditive();
        // Same percentage rule: 100 is stored as tintB 1.0.
        if ((blue < 0) || (blue > 100)) {
            setError (R.string.ERR_GEN_INVALIDCOLORVALUE, null);
            return -4;
        }

        if (hasError() == false) {
            com.velritix.basiccore.engine.PhysicsSprite sprite = (com.velritix.basiccore.engine.PhysicsSprite) s.value;
            sprite.tintB = blue / 100;
        }

        return -2;
    }

    private int setSpriteAlpha() {
        expect(10197);
        ObjectHandle s = parseObjectExpr(15); // OBJ_SPRITE
        expect(44);
        float alpha = (float) parseAdditive();
        if ((alpha < 0) || (alpha > 100)) {
            setError (R.string.ERR_GEN_INVALIDCOLORVALUE, null);
            return -4;
        }

        if (hasError() == false) {
            com.velritix.basiccore.engine.PhysicsSprite sprite = (com.velritix.basiccore.engine.PhysicsSprite) s.value;
            // Multiplying by 0.01f gives the same fraction as the division used for the colour
            // channels, so 75 becomes 0.75.
            sprite.tintA = alpha * 0.01f;
        }

        return -2;
    }

    private int setSpriteColor(){
        // Each channel is range-checked right after it is parsed. A bad red value therefore
        // returns before green and blue are read.
        expect(10198);
        ObjectHandle s = parseObjectExpr(15); // OBJ_SPRITE
        expect(44);
        float red = (float)parseAdditive();
        if ((red < 0) || (red > 100)) {
            setError (R.string.ERR_GEN_INVALIDCOLORVALUE, null);
            return -4;
        }

        expect(44);
        float green = (float)parseAdditive();
        if ((green < 0) || (green > 100)) {
            setError (R.string.ERR_GEN_INVALIDCOLORVALUE, null);
            return -4;
        }

        expect(44);
        float blue = (float)parseAdditive();
        if ((blue < 0) || (blue > 100)) {
            setError (R.string.ERR_GEN_INVALIDCOLORVALUE, null);
            return -4;
        }

        if (hasError() == false) {
            com.velritix.basiccore.engine.PhysicsSprite sprite = (com.velritix.basiccore.engine.PhysicsSprite) s.value;
            sprite.tintR = red * 0.01f;
            sprite.tintG = green * 0.01f;
            sprite.tintB = blue * 0.01f;

            // The optional fourth alpha argument is looked for only after the three channels have
            // been stored. An out-of-range alpha raises ERR_GEN_INVALIDALPHAVALUE but leaves the
            // new RGB tint in place.
            if (currentToken==44){
                expect(44);
                float alpha = (float) parseAdditive();
                if ((alpha < 0) || (alpha > 100)) {
                    setError (R.string.ERR_GEN_INVALIDALPHAVALUE, null);
                    return -4;
                }
                if (!hasError()){
                    sprite.tintA = alpha * 0.01f;
                }
            }
        }

        return -2;
    }

    private int setSpritePositionX() {
        expect(10199);
        ObjectHandle s = parseObjectExpr(15); // OBJ_SPRITE
        expect(44);
        float x = (float)parseAdditive();
        if (hasError()){
            return -2;
        }

        com.velritix.basiccore.engine.PhysicsSprite p = (com.velritix.basiccore.engine.PhysicsSprite)s.value;
        // The value acts as a rotation delta. With a trailing millisecond argument, rotateTo
        // receives rotation+x and time*0.001, so x 90 with 500 becomes rotateTo(rotation+90, 0.5).
        // Without that argument, rotate(x) is applied at once.
        if (currentToken==44){
            expect(44);
            float time = (float)parseAdditive()*0.001f;
            p.rotateTo(p.rotation+x, time);
        }
        else {
            p.rotate(x);
        }

        return -2;
    }

    private int setSpritePositionY() {
        expect(10200);
        ObjectHandle s = parseObjectExpr(15); // OBJ_SPRITE
        expect(44);
        float y = (float)parseAdditive();
        if (hasError()){
            return -2;
        }

        com.velritix.basiccore.engine.PhysicsSprite p = (com.velritix.basiccore.engine.PhysicsSprite)s.value;
        // Absolute form: the value is the target rotation. It is passed to rotateTo with the time
        // converted to seconds when a millisecond argument follows, and to setRotation otherwise.
        if (currentToken==44){
            expect(44);
            float time = (float)parseAdditive()*0.001f;
            p.rotateTo(y, time);
        }
        else {
            p.setRotation(y);
        }

        return -2;
    }

    private int setSpriteSpeed() {
        expect(10201);
        ObjectHandle s = parseObjectExpr(15); // OBJ_SPRITE
        expect(44);
        float vx = (float) parseAdditive();
        expect(44);
        float vy = (float) parseAdditive();
        if (hasError() == false) {
            com.velritix.basiccore.engine.Sprite2 sprite = (com.velritix.basiccore.engine.PhysicsSprite) s.value;
            sprite.originX = vx;
            sprite.originX = vy;
        }

        return -2;
    }

    private int setSpriteRotation() {
        expect(10202);
        ObjectHandle s = parseObjectExpr(15); // OBJ_SPRITE
        expect(44);

        // The error check comes before the lookahead, so the 1022 test is made only once the
        // sprite argument parsed without error.
        if ( hasError() ) {
            return -4;
        }

        // Token 1022 in place of a number stops the spin by clearing followTarget and zeroing
        // spinSpeed. Any numeric value instead becomes spinSpeed and sets followTarget, so even 0
        // leaves followTarget true.
        if (currentToken == 1022) {
            expect(1022);
            com.velritix.basiccore.engine.PhysicsSprite p = (com.velritix.basiccore.engine.PhysicsSprite) s.value;
            p.followTarget = false;
            p.spinSpeed = 0.0f;
        } else {
            float speed = (float) parseAdditive();
            if (hasError() == false) {
                com.velritix.basiccore.engine.PhysicsSprite p = (com.velritix.basiccore.engine.PhysicsSprite)s.value;
                p.spinSpeed = speed;
                p.followTarget = true;
            }
        }

        return -2;
    }

    private int setSpriteVelocity() {
        expect(10203);
        ObjectHandle s = parseObjectExpr(15); // OBJ_SPRITE
        expect(44);
        float vx = (float) parseAdditive();
        expect(44);
        float vy = (float) parseAdditive();
        if (hasError() == false) {
            com.velritix.basiccore.engine.PhysicsSprite sprite = (com.velritix.basiccore.engine.PhysicsSprite) s.value;
            // The two parsed numbers are passed to setScale as its two scale components.
            sprite.setScale(vx, vy);
        }

        return -2;
    }

    private int setSpriteScaleX() {
        expect(10204);
        ObjectHandle s = parseObjectExpr(15); // OBJ_SPRITE
        expect(44);
        float scalex = (float) parseAdditive();
        if (hasError() == false) {
            com.velritix.basiccore.engine.PhysicsSprite sprite = (com.velritix.basiccore.engine.PhysicsSprite) s.value;
            // A single value goes to setScaleX, leaving the other axis as it was.
            sprite.setScaleX(scalex);
        }

        return -2;
    }

    private int setSpriteScaleY(){
        expect(10205);
        ObjectHandle s = parseObjectExpr(15); // OBJ_SPRITE
        expect(44);
        float scaley = (float) parseAdditive();
        if (hasError() == false) {
            com.velritix.basiccore.engine.PhysicsSprite sprite = (com.velritix.basiccore.engine.PhysicsSprite) s.value;
            sprite.setScaleY(scaley);
        }

        return -2;
    }

    private int setSpriteBounds() {
        // Takes five integers after the sprite: left, top, right, bottom and a bounds action code
        // that is stored unchanged.
        expect(10311);
        ObjectHandle s = parseObjectExpr(15); // OBJ_SPRITE
        expect(44);
        int left = toIntChecked(parseAdditive());
        expect(44);
        int top = toIntChecked(parseAdditive());
        expect(44);
        int right = toIntChecked(parseAdditive());
        expect(44);
        int bottom = toIntChecked(parseAdditive());
        expect(44);
        int boundsAction = toIntChecked(parseAdditive());
        if ( hasError() ) {
            return -4;
        }

        com.velritix.basiccore.engine.PhysicsSprite p = (com.velritix.basiccore.engine.PhysicsSprite)s.value;
        float x1 = left;
        float y1 = top;
        float x2 = right;
        float y2 = bottom;
        // hasBounds is set to true on every call of this handler.
        p.stateEnabled = true;
        p.minX = x1;
        p.minYLimit = y1;
        p.maxXLimit = x2;
        p.maxYLimit = y2;
        // Width and height are derived from the edges, so left 10 and right 110 give boundWidth
        // 100. The edges are not reordered, so a right edge below left yields a negative width.
        p.velocityX2 = x2 - x1;
        p.velocityY2 = y2 - y1;
        p.stateMode = boundsAction;
        return -2;
    }

    // ── Sprite get ────────────────────────────────────────────────────────────

    private double getSpriteLeft() {
        // Returns boundLeft as a double, or 0.0 when parsing fails. The value is read whether or
        // not setSpriteBounds has ever run on this sprite.
        expect(20265);
        expect(40);
        ObjectHandle s = parseObjectExpr(15); // OBJ_SPRITE
        expect(41);
        double val = 0.0;
        if ( hasError() == false ) {
            val = ((com.velritix.basiccore.engine.PhysicsSprite)s.value).minX;
        }

        return val;
    }

    private double getSpriteRight() {
        // Same pattern as the left getter, reading boundRight.
        expect(20266);
        expect(40);
        ObjectHandle s = parseObjectExpr(15); // OBJ_SPRITE
        expect(41);
        double val = 0.0;
        if ( hasError() == false ) {
            val = ((com.velritix.basiccore.engine.PhysicsSprite)s.value).maxXLimit;
        }

        return val;
    }

    private double getSpriteTop() {
        // Same pattern, reading boundTop.
        expect(20267);
        expect(40);
        ObjectHandle s = parseObjectExpr(15); // OBJ_SPRITE
        expect(41);
        double val = 0.0;
        if ( hasError() == false ) {
            val = ((com.velritix.basiccore.engine.PhysicsSprite)s.value).minYLimit;
        }

        return val;
    }

    private double getSpriteBottom() {
        // Same pattern, reading boundBottom.
        expect(20268);
        expect(40);
        ObjectHandle s = parseObjectExpr(15); // OBJ_SPRITE
        expect(41);
        double val = 0.0;
        if ( hasError() == false ) {
            val = ((com.velritix.basiccore.engine.PhysicsSprite)s.value).maxYLimit;
        }

        return val;
    }

    // ── Sprite set geometry ───────────────────────────────────────────────────

    private int setSpriteWidth() {
        expect(10206);
        ObjectHandle s = parseObjectExpr(15); // OBJ_SPRITE
        expect(44);
        float width = (float) parseAdditive();
        if (hasError() == false) {
            com.velritix.basiccore.engine.PhysicsSprite sprite = (com.velritix.basiccore.engine.PhysicsSprite) s.value;
            // The parsed number is handed to setX on the sprite.
            sprite.setX(width);
        }
        return -2;
    }

    private int setSpriteHeight() {
        expect(10207);
        ObjectHandle s = parseObjectExpr(15); // OBJ_SPRITE
        expect(44);
        float height = (float) parseAdditive();
        if (hasError() == false) {
            com.velritix.basiccore.engine.PhysicsSprite sprite = (com.velritix.basiccore.engine.PhysicsSprite) s.value;
            // The parsed number is handed to setY on the sprite.
            sprite.setY(height);
        }
        return -2;
    }

    private int setSpriteSize() {
        expect(10208);
        ObjectHandle s = parseObjectExpr(15); // OBJ_SPRITE
        expect(44);
        float width = (float) parseAdditive();
        expect(44);
        float height = (float) parseAdditive();
        if (hasError() == false) {
            com.velritix.basiccore.engine.PhysicsSprite sprite = (com.velritix.basiccore.engine.PhysicsSprite) s.value;
            // Both numbers go to setPosition together as one x, y pair.
            sprite.setPosition(width, height);
        }
        return -2;
    }

    private int setSpriteOriginX() {
        expect(10209);
        ObjectHandle s = parseObjectExpr(15); // OBJ_SPRITE
        expect(44);
        float originx = (float) parseAdditive();
        if (hasError() == false) {
            com.velritix.basiccore.engine.PhysicsSprite sprite = (com.velritix.basiccore.engine.PhysicsSprite) s.value;
            // The single value goes to setCenterX; setSpriteOrigin sets both axes through
            // setCenter.
            sprite.setCenterX(originx);
        }

        return -2;
    }

    private int setSpriteOriginY() {
        expect(10210);
        ObjectHandle s = parseObjectExpr(15); // OBJ_SPRITE
        expect(44);
        float originy=(float) parseAdditive();
        if (hasError() == false) {
            com.velritix.basiccore.engine.PhysicsSprite sprite = (com.velritix.basiccore.engine.PhysicsSprite) s.value;
            sprite.setCenterY(originy);
        }

        return -2;
    }

    private int setSpriteOrigin(){
        expect(10211);
        ObjectHandle s = parseObjectExpr(15); // OBJ_SPRITE
        expect(44);
        float originx=(float)parseAdditive();
        expect(44);
        float originy=(float)parseAdditive();
        if (hasError() == false) {
            com.velritix.basiccore.engine.PhysicsSprite sprite = (com.velritix.basiccore.engine.PhysicsSprite) s.value;
            sprite.setCenter(originx, originy);
        }

        return -2;
    }

    private int setSpriteHorizontalFlip() {
        expect(10212);
        ObjectHandle s = parseObjectExpr(15); // OBJ_SPRITE
        expect(44);
        float flip = (float) parseAdditive();
        if (hasError() == false) {
            com.velritix.basiccore.engine.PhysicsSprite sprite = (com.velritix.basiccore.engine.PhysicsSprite) s.value;
            // The value is passed as a float to setPivotX without being reduced to a flag.
            sprite.setPivotX(flip);
        }
        return -2;
    }

    private int setSpriteVerticalFlip() {
        expect(10213);
        ObjectHandle s = parseObjectExpr(15); // OBJ_SPRITE
        expect(44);
        float flip = (float) parseAdditive();
        if (hasError() == false) {
            com.velritix.basiccore.engine.PhysicsSprite sprite = (com.velritix.basiccore.engine.PhysicsSprite) s.value;
            sprite.setPivotY(flip);
        }
        return -2;
    }

    private int setSpriteMirror() {
        expect(10214);
        ObjectHandle s = parseObjectExpr(15); // OBJ_SPRITE
        expect(44);
        float hflip = (float) parseAdditive();
        expect(44);
        float vflip = (float) parseAdditive();
        if (hasError() == false) {
            com.velritix.basiccore.engine.PhysicsSprite sprite = (com.velritix.basiccore.engine.PhysicsSprite) s.value;
            // Both values go to setPivot in one call, in horizontal then vertical order.
            sprite.setPivot(hflip, vflip);
        }
        return -2;
    }

    private int setSpriteCollidable() {
        expect(10215);
        ObjectHandle s = parseObjectExpr(15); // OBJ_SPRITE
        expect(44);

        if ( hasError() ) {
            return -4;
        }

        // Token 1022 instead of a sprite detaches the sprite with attachTo(null, true) and returns
        // without reading anything more.
        if (currentToken == 1022) {
            expect(1022);
            com.velritix.basiccore.engine.PhysicsSprite p = (com.velritix.basiccore.engine.PhysicsSprite) s.value;
            p.attachTo(null, true);

            return -2;
        }

        ObjectHandle o = parseObjectExpr(15);
        boolean normalCollisions = true;
        // An optional third argument selects the collision mode. Token 10012 keeps
        // normalCollisions true, 1022 makes it false, and any other token raises ERR_GEN_ONOFF
        // without being consumed. When the argument is omitted the mode stays true.
        if (currentToken == 44) {
            expect(44);

            switch (currentToken) {
                case 10012: {
                    expect(10012);
                    normalCollisions = true;
                    break;
                }

                case 1022: {
                    expect(1022);
                    normalCollisions = false;
                    break;
                }

                default: {
                    setError(R.string.ERR_GEN_ONOFF, null);
                    break;
                }
            }
        }

        if (hasError() == false) {
            com.velritix.basiccore.engine.PhysicsSprite p = (com.velritix.basiccore.engine.PhysicsSprite) s.value;
            com.velritix.basiccore.engine.PhysicsSprite c = (com.velritix.basiccore.engine.PhysicsSprite) o.value;
            // The sprite is attached to the second sprite only when no error is pending, so a bad
            // mode token leaves the existing attachment unchanged.
            p.attachTo(c, normalCollisions);
        }

        return -2;
    }

    private int setSpriteMarginLeft() {
        expect(10220);
        ObjectHandle s = parseObjectExpr(15); // OBJ_SPRITE
        expect(44);
        float margin = (float)parseAdditive();
        if (hasError() == false) {
            com.velritix.basiccore.engine.PhysicsSprite p = (com.velritix.basiccore.engine.PhysicsSprite)s.value;
            // The parsed value is written straight into vx with no conversion.
            p.velocityX = margin;
        }

        return -2;
    }

    private int setSpriteMarginTop() {
        expect(10221);
        ObjectHandle s = parseObjectExpr(15); // OBJ_SPRITE
        expect(44);
        float margin = (float)parseAdditive();
        if (hasError() == false) {
            com.velritix.basiccore.engine.PhysicsSprite p = (com.velritix.basiccore.engine.PhysicsSprite)s.value;
            // The parsed value is written straight into vy with no conversion.
            p.velocityY = margin;
        }

        return -2;
    }

    private int setSpriteMargin() {
        expect(10222);
        ObjectHandle s = parseObjectExpr(15); // OBJ_SPRITE
        expect(44);
        float marginleft = (float)parseAdditive();
        expect(44);
        float margintop = (float)parseAdditive();
        if (hasError() == false) {
            com.velritix.basiccore.engine.PhysicsSprite p = (com.velritix.basiccore.engine.PhysicsSprite)s.value;
            // Both values go to setVelocity together, left value first.
            p.setVelocity(marginleft, margintop);
        }

        return -2;
    }

    private int setSpriteAnchor() {
        expect(10223);
        ObjectHandle spriteHandle = parseObjectExpr(15); // OBJ_SPRITE
        expect(44);
        float magnitude = (float) parseAdditive();
        if (hasError() == false) {
            com.velritix.basiccore.engine.PhysicsSprite sprite = (com.velritix.basiccore.engine.PhysicsSprite) spriteHandle.value;
            // The direction defaults to the sprite's current motion angle. With magnitude 5 and a
            // motion angle of 30, and no direction argument, the call is setVelocityFromAngle(30,
            // 5).
            float direction = sprite.getMotionAngle();
            if (currentToken == 44) {
                expect(44);
                direction = (float) parseAdditive();
            }
            if (hasError() == false) {
                sprite.setVelocityFromAngle(direction, magnitude);
            }
        }
        return -2;
    }

    private int setSpriteTransform() {
        expect(10224);
        ObjectHandle spriteHandle = parseObjectExpr(15); // OBJ_SPRITE
        expect(44);
        float acceleration = (float) parseAdditive();
        expect(44);
        float deceleration = (float) parseAdditive();
        if (hasError() == false) {
            com.velritix.basiccore.engine.PhysicsSprite sprite = (com.velritix.basiccore.engine.PhysicsSprite) spriteHandle.value;
            sprite.setAcceleration(acceleration, deceleration);
        }
        // The optional max speed argument is parsed even when an earlier error is pending, but
        // startTracking runs only when no error is pending.
        if (currentToken == 44) {
            expect(44);
            float maxSpeed = (float) parseAdditive();
            if (hasError() == false) {
                com.velritix.basiccore.engine.PhysicsSprite sprite = (com.velritix.basiccore.engine.PhysicsSprite) spriteHandle.value;
                sprite.startTracking(maxSpeed);
            }
        }
        return -2;
    }
}

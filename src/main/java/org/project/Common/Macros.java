/*
 * Maps a fixed 800x480 logical layout onto the real screen and wraps common cocos2d node, scene
 * and label calls. INIT_SIZE_SCALE must run first: it records the window size and sets the shared
 * per-axis scale that every placement, scaling and conversion helper reads. Placement helpers turn
 * logical coordinates or 0..1 ratios into real pixels through POSITION_NODE, then stretch the node
 * by the same per-axis factors, optionally times an extra factor, and optionally attach it to a
 * parent. The layer helpers wrap a layer in a new scene and hand it to the shared director.
 */
package org.project.Common;

import android.util.DisplayMetrics;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCBitmapFontAtlas;
import org.cocos2d.transitions.CCFadeTransition;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class Macros {

	/**
	 * Logical design resolution; every position and ratio given to the helpers is measured against
	 * it.
	 */
	public static final CGSize m_szLogical = CGSize.make(800, 480);

	public static float m_ftPTM_RATIO = 32.0f;

	public static float SF = 1.5f;
	public static float SFX = 1.67f;
	public static float SFY = 1.5f;

	/**
	 * Real-to-logical factor per axis. It stays zero until INIT_SIZE_SCALE runs, so before then
	 * nodes are scaled to nothing and REAL_TO_LOGICAL divides by zero, giving infinite or NaN
	 * floats.
	 */
	public static CGSize m_szScale = CGSize.zero();

	public static CGSize m_szWindow = CGSize.zero();

	public static final CGPoint m_ptCenter = CGPoint.ccp(m_szLogical.width / 2,
			m_szLogical.height / 2);

	/**
	 * The fields of m_szScale are set in place, so code already holding that object sees the new
	 * factors. A 1280x720 display gives 1.6 wide and 1.5 high, so a screen that is not 5:3
	 * stretches unevenly.
	 */
	public static void INIT_SIZE_SCALE(DisplayMetrics dm) {
		Macros.m_szWindow = CGSize.make(dm.widthPixels, dm.heightPixels);
		Macros.m_szScale.width = Macros.m_szWindow.width
				/ Macros.m_szLogical.width;
		Macros.m_szScale.height = Macros.m_szWindow.height
				/ Macros.m_szLogical.height;
	}

	public static void CORRECT_SCALE(final CCNode node) {
		node.setScaleX(Macros.m_szScale.width);
		node.setScaleY(Macros.m_szScale.height);
	}

	/**
	 * Ratios are fractions of the logical size. With 0.25 and 0.5 on a 1280x720 display, the node
	 * goes to logical (200, 240), which is real (320, 360), and is scaled 1.6 by 1.5.
	 */
	public static final void LOCATE_NODE_RATIO(CCNode node, float ftRatioX,
			float ftRatioY) {
		POSITION_NODE_RATIO(node, ftRatioX, ftRatioY);

		node.setScaleX(Macros.m_szScale.width);
		node.setScaleY(Macros.m_szScale.height);
	}

	/**
	 * The child is placed and scaled before it is added, so it enters the parent already in
	 * position.
	 */
	public static final void LOCATE_NODE_RATIO(CCNode parentNode,
			CCNode childNode, float ftRatioX, float ftRatioY) {
		LOCATE_NODE_RATIO(childNode, ftRatioX, ftRatioY);
		parentNode.addChild(childNode);
	}

	public static final void POSITION_NODE_RATIO(CCNode node, float ftRatioX,
			float ftRatioY) {
		POSITION_NODE(node, Macros.m_szLogical.width * ftRatioX,
				Macros.m_szLogical.height * ftRatioY);
	}

	public static final void LOCATE_NODE(CCNode node, CGPoint ptLogical) {
		LOCATE_NODE(node, ptLogical.x, ptLogical.y);
	}

	public static final void LOCATE_NODE(CCNode node, float ftLogicalX,
			float ftLogicalY) {
		POSITION_NODE(node, ftLogicalX, ftLogicalY);

		node.setScaleX(Macros.m_szScale.width);
		node.setScaleY(Macros.m_szScale.height);
	}

	public static final void LOCATE_NODE(CCNode parentNode, CCNode childNode,
			CGPoint ptLogical) {
		LOCATE_NODE(parentNode, childNode, ptLogical.x, ptLogical.y);
	}

	public static final void LOCATE_NODE(CCNode parentNode, CCNode childNode,
			float ftLogicalX, float ftLogicalY) {
		LOCATE_NODE(childNode, ftLogicalX, ftLogicalY);
		parentNode.addChild(childNode);
	}

	public static final void LOCATE_NODE(float ftScale, CCNode node,
			CGPoint ptLogical) {
		LOCATE_NODE(ftScale, node, ptLogical.x, ptLogical.y);
	}

	/**
	 * The extra factor multiplies the screen scale on each axis: 0.5 on a 1.6 by 1.5 scale gives
	 * 0.8 by 0.75.
	 */
	public static final void LOCATE_NODE(float ftScale, CCNode node,
			float ftLogicalX, float ftLogicalY) {
		POSITION_NODE(node, ftLogicalX, ftLogicalY);

		node.setScaleX(Macros.m_szScale.width * ftScale);
		node.setScaleY(Macros.m_szScale.height * ftScale);
	}

	public static final void LOCATE_NODE(CCNode parentNode, float ftScale,
			CCNode childNode, CGPoint ptLogical) {
		LOCATE_NODE(parentNode, ftScale, childNode, ptLogical.x, ptLogical.y);
	}

	public static final void LOCATE_NODE(CCNode parentNode, float ftScale,
			CCNode childNode, float ftLogicalX, float ftLogicalY) {
		LOCATE_NODE(ftScale, childNode, ftLogicalX, ftLogicalY);
		parentNode.addChild(childNode);
	}

	public static final void POSITION_NODE(CCNode node, CGPoint ptLogical) {
		POSITION_NODE(node, ptLogical.x, ptLogical.y);
	}

	/**
	 * Sets only the position and leaves the node's scale alone, unlike the LOCATE_NODE family.
	 */
	public static final void POSITION_NODE(CCNode node, float ftLogicalX,
			float ftLogicalY) {
		node.setPosition(Macros.m_szScale.width * ftLogicalX,
				Macros.m_szScale.height * ftLogicalY);
	}

	/**
	 * Logical (400, 240) maps to the real screen center whatever the display size.
	 */
	public static final void LOCATE_NODE_CENTER(CCNode node) {
		LOCATE_NODE(node, m_ptCenter);
	}

	public static final void LOCATE_NODE_CENTER(float ftScale, CCNode node) {
		LOCATE_NODE(ftScale, node, m_ptCenter);
	}

	public static final void LOCATE_NODE_CENTER(CCNode parentNode,
			CCNode childNode) {
		LOCATE_NODE(parentNode, childNode, m_ptCenter);
	}

	public static final void LOCATE_NODE_CENTER(CCNode parentNode,
			float ftScale, CCNode childNode) {
		LOCATE_NODE(parentNode, ftScale, childNode, m_ptCenter);
	}

	/**
	 * Divides each axis by the scale, so real (640, 360) on a 1.6 by 1.5 scale gives logical (400,
	 * 240).
	 */
	public static final CGPoint REAL_TO_LOGICAL(CGPoint ptReal) {
		return CGPoint.ccp(ptReal.x / Macros.m_szScale.width, ptReal.y
				/ Macros.m_szScale.height);
	}

	public static final CGSize REAL_TO_LOGICAL(CGSize szReal) {
		return CGSize.make(szReal.width / Macros.m_szScale.width, szReal.height
				/ Macros.m_szScale.height);
	}

	/**
	 * Origin and size are converted separately, so the rectangle stays axis aligned under the
	 * per-axis scale.
	 */
	public static final CGRect REAL_TO_LOGICAL(CGRect rtReal) {
		return CGRect.make(REAL_TO_LOGICAL(rtReal.origin),
				REAL_TO_LOGICAL(rtReal.size));
	}

	/**
	 * Takes a real-pixel length and divides it by the horizontal scale.
	 */
	public static final float REAL_TO_LOGICAL_X(float ftLogical) {
		return ftLogical / Macros.m_szScale.width;
	}

	public static final float REAL_TO_LOGICAL_Y(float ftLogical) {
		return ftLogical / Macros.m_szScale.height;
	}

	public static final CGPoint LOGICAL_TO_REAL(CGPoint ptLogical) {
		return CGPoint.ccp(Macros.m_szScale.width * ptLogical.x,
				Macros.m_szScale.height * ptLogical.y);
	}

	public static final CGSize LOGICAL_TO_REAL(CGSize szLogical) {
		return CGSize.make(Macros.m_szScale.width * szLogical.width,
				Macros.m_szScale.height * szLogical.height);
	}

	public static final CGRect LOGICAL_TO_REAL(CGRect rtLogical) {
		return CGRect.make(LOGICAL_TO_REAL(rtLogical.origin),
				LOGICAL_TO_REAL(rtLogical.size));
	}

	public static final float LOGICAL_TO_REAL_X(float ftLogical) {
		return Macros.m_szScale.width * ftLogical;
	}

	public static final float LOGICAL_TO_REAL_Y(float ftLogical) {
		return Macros.m_szScale.height * ftLogical;
	}

	/**
	 * Swaps the running scene for a fresh one holding the new layer, with no saved scene to go
	 * back to. It then strips the old layer's children with cleanup and asks the texture cache to
	 * drop textures no longer in use.
	 */
	public static final void REPLACE_LAYER(CCLayer origin, CCLayer layer) {
		CCScene scene = CCScene.node();
		scene.addChild(layer);
		CCDirector.sharedDirector().replaceScene(scene);
		origin.removeAllChildren(true);
		CCTextureCache.sharedTextureCache().removeUnusedTextures();
	}

	/**
	 * The current scene stays on the director's stack for POP_LAYER to return to. Unlike
	 * REPLACE_LAYER, nothing is removed from the old layer.
	 */
	public static final void PUSH_LAYER(CCLayer layer) {
		CCScene scene = CCScene.node();
		scene.addChild(layer);
		CCDirector.sharedDirector().pushScene(scene);
		CCTextureCache.sharedTextureCache().removeUnusedTextures();
	}

	public static final void POP_LAYER() {
		CCDirector.sharedDirector().popScene();
	}

	/**
	 * Works like REPLACE_LAYER, but the switch fades through clr over ftTransTime seconds.
	 */
	public static final void REPLACE_LAYER_WITH_FADE(CCLayer origin,
			CCLayer layer, float ftTransTime, ccColor3B clr) {
		CCScene scene_t = CCScene.node();
		scene_t.addChild(layer);

		CCDirector.sharedDirector().replaceScene(
				new CCFadeTransition(ftTransTime, scene_t, clr));
		origin.removeAllChildren(true);
		CCTextureCache.sharedTextureCache().removeUnusedTextures();
	}

	public static String font_name = "AlexandriaFLF-Bold.ttf";

	/**
	 * Uses a fixed system font name, not font_name.
	 */
	public static final CCLabel MAKE_LABEL(String strLabel, int nFontSize,
			ccColor3B ciColor) {
		return MAKE_LABEL(strLabel, "American Typewriter", nFontSize, ciColor);
	}

	public static final CCLabel MAKE_LABEL(String strLabel, String strFontName,
			CCLabel.TextAlignment nLabelAlign, int nFontSize, ccColor3B ciColor) {
		CCLabel label = CCLabel.makeLabel(strLabel, CGSize.make(0, 0),
				nLabelAlign, strFontName, nFontSize);
		label.setColor(ciColor);
		return label;
	}

	public static final CCLabel MAKE_LABEL(String strLabel, String strFontName,
			int nFontSize, ccColor3B ciColor) {
		CCLabel label = CCLabel.makeLabel(strLabel, strFontName, nFontSize);
		label.setColor(ciColor);
		return label;
	}

	public static final CCLabel MAKE_LABEL(String strLabel, String strFontName,
			int nFontSize) {
		return CCLabel.makeLabel(strLabel, strFontName, nFontSize);
	}

	/**
	 * Builds the label from a bitmap font file instead of a TrueType font, and applies no tint.
	 */
	public static final CCBitmapFontAtlas MAKE_BMP_LABEL(String strLabel,
			String strBmpFont) {
		return CCBitmapFontAtlas.bitmapFontAtlas(strLabel, strBmpFont);
	}
}

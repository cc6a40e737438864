/*
 * Runs one level of a side-scrolling hopping game as a cocos2d layer: the player rides a wheel,
 * jumps to the next wheel or cannon, and picks up coins and boxes on the way. The constructor
 * builds four tiling background sprites and the actor sprites from a static table, then reorders
 * the actors so a wheel comes first and attaches the player to it. Each frame, onStep advances the
 * player; if the player has fallen off the bottom the game ends, otherwise moveBackground eases
 * the world by the pending offset in m_ptBackOffset and scanCollige handles contacts. The indices
 * objectIndex and comboScanIndex point into m_Actors, so any reordering of that list must adjust
 * them. startPlay resets the score and turns on touch input, and each touch makes the player jump.
 */
package org.project.SuperKing;

import android.view.MotionEvent;

import com.nordedex.spacehop_raw.R;

import java.util.ArrayList;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.project.Common.Macros;
import org.project.Common.MathUtils;

public class PlayLayer extends CCLayer {
	/**
	 * Rows of {type, x, y} in level order, ended by the -1 row that createSprite stops on. Types 1
	 * to 3 become wheels, 4 to 6 coins, 7 a box, and any value above 7 a cannon, which is passed
	 * whole to CannonSprite.sprite.
	 */
	private float[][] m_dataObjects = { 
		{1f,144f,168f},
		{4f,392f,376f},
		{4f,446f,396f},
		{4f,501f,410f},
		{4f,549f,393f},
		{4f,597f,373f},
		{2f,843f,177f},
		{5f,1054f,430f},
		{5f,1096f,462f},
		{5f,1150f,476f},
		{5f,1206f,464f},
		{5f,1244f,430f},
		{2f,1484f,204f},
		{5f,1708f,440f},
		{5f,1752f,472f},
		{5f,1806f,486f},
		{5f,1864f,474f},
		{5f,1902f,440f},
		{1f,2158f,225f},
		{4f,2366f,465f},
		{4f,2408f,509f},
		{4f,2474f,527f},
		{4f,2536f,511f},
		{4f,2582f,471f},
		{1f,2788f,245f},
		{4f,3030f,329f},
		{4f,3076f,337f},
		{325f,3262f,261f},
		{6f,3410f,421f},
		{6f,3446f,467f},
		{6f,3492f,511f},
		{6f,3540f,555f},
		{6f,3588f,595f},
		{7f,3680f,669f},
		{3f,3898f,881f},
		{6f,4124f,1125f},
		{6f,4166f,1157f},
		{6f,4212f,1187f},
		{6f,4294f,1175f},
		{1f,4540f,941f},
		{4f,4746f,1199f},
		{4f,4786f,1227f},
		{3f,5044f,1343f},
		{6f,5340f,1475f},
		{6f,5426f,1465f},
		{6f,5516f,1451f},
		{6f,5596f,1423f},
		{50f,5776f,1231f},
		{6f,5940f,1069f},
		{6f,5994f,1017f},
		{6f,6048f,965f},
		{6f,6102f,915f},
		{6f,6158f,850f},
		{7f,6222f,769f},
		{1f,6480f,501f},
		{4f,6624f,863f},
		{4f,6708f,921f},
		{4f,6776f,885f},
		{4f,6828f,825f},
		{4f,6876f,757f},
		{4f,6919f,673f},
		{4f,6948f,597f},
		{4f,6976f,525f},
		{3f,7096f,105f},
		{7f,7220f,405f},
		{6f,7277f,441f},
		{6f,7337f,462f},
		{6f,7397f,435f},
		{6f,7448f,393f},
		{6f,7499f,336f},
		{6f,7526f,282f},
		{6f,7556f,226f},
		{7f,7572f,178f},
		{1f,7754f,-111f},
		{4f,8042f,36f},
		{4f,8103f,63f},
		{4f,8168f,69f},
		{4f,8227f,63f},
		{325f,8441f,-21f},
		{4f,8666f,237f},
		{4f,8720f,285f},
		{4f,8774f,320f},
		{2f,9050f,550f},
		{5f,9246f,824f},
		{5f,9304f,866f},
		{5f,9362f,854f},
		{5f,9423f,802f},
		{5f,9480f,752f},
		{5f,9548f,686f},
		{3f,9701f,366f},
		{7f,10015f,255f},
		{3f,10352f,84f},
		{6f,10570f,316f},
		{6f,10634f,376f},
		{6f,10709f,390f},
		{6f,10777f,373f},
		{6f,10835f,333f},
	{-1,0,0}};
	/**
	 * The four background tiles, which are shifted at a third of the world speed and wrapped
	 * around to tile endlessly.
	 */
	private ArrayList<CCSprite> m_Backgrounds = new ArrayList<CCSprite>();
	/**
	 * Actors in level order. Position in this list is what combo checks compare, so the list order
	 * must follow the playing order.
	 */
	public ArrayList<ActorSprite> m_Actors = new ArrayList<ActorSprite>();
	
	private GameLayer m_parent = null;
	
	private PlayerSprite m_sprtPlayer = null;
	
	/**
	 * Remaining distance the world still has to scroll to frame the actor the player just landed
	 * on; moveBackground uses it up over several frames.
	 */
	private CGPoint m_ptBackOffset = CGPoint.zero();
	/**
	 * Real x of the last table actor, used as the wrap distance when actors are moved to the end
	 * of the list.
	 */
	private int m_LastActorPosX;
	
	private final int BACK_MOVE_VEL = (int)Macros.LOGICAL_TO_REAL_X(450); // 450Dpi/S
	
	/**
	 * An actor whose x falls below minus three window widths can be recycled by
	 * forewardObjectMove.
	 */
	private final int REMOVE_DELTA = (int)(-Macros.m_szWindow.width*3);
	
	/**
	 * Index of the last actor taken in unbroken order; a landing continues the combo only when it
	 * lands on the index right after this one.
	 */
	private int comboScanIndex;
	/**
	 * Index of the actor the player currently rides; scanCollige checks only 30 actors on either
	 * side of it.
	 */
	private int objectIndex;
	
	public int m_nScore = 0;
	public int m_nCombo = 0;
	/**
	 * Displayed score that counts up toward m_nScore each frame.
	 */
	public float m_ftScoreCounter = 0;
	
	/**
	 * The order matters: resortActors reads m_Actors, m_sprtPlayer and m_LastActorPosX, so
	 * createSprite must run first, and initBackgrounds then moves the tiles that createBackground
	 * placed.
	 */
	public PlayLayer( GameLayer parent ) {
		
		m_parent = parent;
		
		createBackground();
		createSprite();
		
		objectIndex = 0;
		m_ptBackOffset.set(0, 0);
		
		resortActors();

		initBackgrounds();
	}
	/**
	 * Tiles 0 and 3 use back1 and tiles 1 and 2 use back2, and the last two are mirrored. Each
	 * centre sits at scaledWidth*(2i+1)/2 minus i, so neighbours overlap by one pixel: with a
	 * scaled width of 100 the centres are 50, 149, 248 and 347.
	 */
	private void createBackground() {
		for( int i = 0; i < 4; i++ ) {
			CCSprite sprtBack = CCSprite.sprite(String.format("back%d.png", (i==0||i==3)?1:2));
			sprtBack.setScaleX(Macros.m_szScale.width*2);
			sprtBack.setScaleY(Macros.m_szScale.height*2);// reduce the mem volume
			sprtBack.setPosition ( sprtBack.getContentSize().width*(i*2+1)/2*sprtBack.getScaleX()-i, Macros.m_szWindow.height/2 ); // reduce the mem volume
			sprtBack.setFlipX(i>=2);
			addChild ( sprtBack );
			m_Backgrounds.add(sprtBack);
		}
	}
	
	/**
	 * Reads table rows until the sentinel, scales x by SF*0.468 and y by SF*0.417, and adds each
	 * sprite both as a child and to m_Actors. It then creates the player and centres it on the
	 * layer.
	 */
	private void createSprite( ) {
		int i = 0;
		int wheelCounter = 0;
		while( m_dataObjects[i][0] != -1 ) {
			ActorSprite sprtActor;
			int nType = (int) m_dataObjects[i][0];
			if ( nType > 7 ) {
				sprtActor = CannonSprite.sprite(m_dataObjects[i][0]);
				sprtActor.m_Type = ActorSprite.Type.Cannon;
			}else if ( nType <= 3 ) {
				sprtActor = WheelSprite.sprite(nType-1);
				wheelCounter++;
			} else if ( nType <= 6 ) {
				sprtActor = CoinSprite.sprite(nType-4);
			} else {
				sprtActor = BoxSprite.sprite();
			}
			Macros.POSITION_NODE(sprtActor, Macros.SF*m_dataObjects[i][1]*0.468f, Macros.SF*m_dataObjects[i][2]*0.417f );
			addChild(sprtActor);
			m_Actors.add(sprtActor);
			
			i++;
		}
		
		// The loop stopped on the sentinel row, so i-1 is the last real actor.
		m_LastActorPosX = (int)Macros.LOGICAL_TO_REAL_X(Macros.SF*m_dataObjects[i-1][1]*0.468f);
		
		m_sprtPlayer = PlayerSprite.sprite(this);
		
		Macros.LOCATE_NODE_CENTER(this, m_sprtPlayer);
	}
	
	/**
	 * Makes sure a wheel is first by moving each leading non-wheel actor to the end, shifted right
	 * by m_LastActorPosX plus 100 logical units. It then shifts every actor so that the first
	 * wheel's left edge sits 50 logical units from the left. Vertically, the wheel goes to a third
	 * of the window height if the next actor is higher, to two thirds if it is lower, and stays
	 * put if both are level. At least two actors are needed.
	 */
	private void resortActors( ) {
		ActorSprite actorFirst = m_Actors.get(0);
		if( !( actorFirst instanceof WheelSprite ) ) {
			for( int i = 0; i < m_Actors.size(); i++ ) {
				// The index is always 0 because each pass removes the head after appending it. The
				// size stays the same, so the loop bound holds.
				ActorSprite sprtActor = m_Actors.get(0);
				if ( sprtActor instanceof WheelSprite ) {
					break;
				}
				
				sprtActor.setPosition(CGPoint.ccpAdd(sprtActor.getPosition(),CGPoint.ccp(m_LastActorPosX+Macros.LOGICAL_TO_REAL_X(100), 0)));
				
				m_Actors.add(sprtActor);
				m_Actors.remove(0);
			}
			
			actorFirst = m_Actors.get(0);
		}
		
		ActorSprite actorNext = m_Actors.get(1);
		
		CGPoint ptDelta = CGPoint.zero();
		
		CGPoint ptFirst = actorFirst.getPosition();
		CGPoint ptNext = actorNext.getPosition();
		
		ptDelta.x = ptFirst.x-(actorFirst.rect().size.width/2+Macros.LOGICAL_TO_REAL_X(50));
		if ( ptFirst.y < ptNext.y ) {
			ptDelta.y = ptFirst.y-Macros.m_szWindow.height/3;
		} else if( ptFirst.y > ptNext.y ) {
			ptDelta.y = ptFirst.y-Macros.m_szWindow.height/3*2;
		}
		
		for( ActorSprite sprtActor: m_Actors ) {
			sprtActor.setPosition(CGPoint.ccpSub(sprtActor.getPosition(), ptDelta));
			sprtActor.isActive = true;
			sprtActor.setVisible(true);
			sprtActor.restoreOriginImage();
		}
		
		// This cast is only valid because the reorder above left a wheel at the head.
		m_sprtPlayer.attachWheel((WheelSprite) m_Actors.get(0));
	}
	/**
	 * Moves each tile one tile width to the left of where createBackground put it, so the row
	 * starts just off screen: for a scaled width of 100 the centres become -50, 49, 148 and 247.
	 */
	private void initBackgrounds ( ) {
		for( int i = 0; i < m_Backgrounds.size(); i++ ) {
			CCSprite sprtBack = m_Backgrounds.get(i);
			sprtBack.setPosition(CGPoint.ccp(sprtBack.getContentSize().width/2*((i-1)*2+1)*sprtBack.getScaleX()-i, Macros.m_szWindow.height/2));
		}
	}
	
	/**
	 * Must be called before play starts, since touches stay disabled until then.
	 */
	public void startPlay ( ) {
		
		m_nScore = 0;
		m_nCombo = 0;
		m_ftScoreCounter = 0;
		
		setIsTouchEnabled(true);
	}
	
	/**
	 * The score counter climbs at 50 points per second and snaps to the real score once it passes
	 * it. For example, with a score of 100, a counter of 0 and an interval of 0.5, it shows 25.
	 * After a fall, the frame skips scrolling and contact checks.
	 */
	public void onStep ( float ftInterval ) {
		// dynamic update score number
		if ( m_ftScoreCounter < m_nScore ) {
			m_ftScoreCounter += 50.0f*ftInterval;
		} else {
			m_ftScoreCounter = m_nScore;
		}
		
		m_sprtPlayer.step(ftInterval);
		
		if ( m_sprtPlayer.getPosition().y < Macros.LOGICAL_TO_REAL_Y(-40) ) {
			// The running combo is banked into the total before the game-over call.
			GameDoc.m_nTotalCombo+=m_nCombo;
			m_parent.onGameOver(); // dead
		} else {
			moveBackground(ftInterval);
			scanCollige(ftInterval);
		}
	}
	
	/**
	 * Moves the backgrounds by a third of the player's displacement. It then works out tile 0's
	 * on-screen vertical centre and height, taking the layer's own scale into account. If the
	 * tile's bottom edge would rise above the screen bottom, all tiles are pushed back down to it,
	 * isEndDown is set, and the actors do not move. Otherwise the tiles wrap horizontally and the
	 * actors move by the full displacement.
	 */
	public void playerOutMove( CGPoint ptDelta ) {
		for( CCSprite sprtBack: m_Backgrounds ) {
			sprtBack.setPosition(CGPoint.ccpAdd(sprtBack.getPosition(),CGPoint.ccpMult(ptDelta, 1f/3)));
		}
		
		float ftBackY = m_Backgrounds.get(0).getPosition().y;
		ftBackY = Macros.m_szWindow.height/2+(-Macros.m_szWindow.height/2+ftBackY)*getScaleY();

		CGSize szBack = m_Backgrounds.get(0).getContentSize();
		szBack.width = m_Backgrounds.get(0).getScaleX()*szBack.width*getScaleX();
		szBack.height = m_Backgrounds.get(0).getScaleY()*szBack.height*getScaleY();
		
		if ( ftBackY-szBack.height/2 > 0 ) {
			for( CCSprite sprtBack: m_Backgrounds ) {
				sprtBack.setPosition(CGPoint.ccpSub(sprtBack.getPosition(),CGPoint.ccp(0, ftBackY-szBack.height/2)));
			}
			m_sprtPlayer.isEndDown = true;
		} else {
			for( CCSprite sprtBack: m_Backgrounds ) {
				CGPoint ptPos = sprtBack.getPosition();
				if ( ptPos.x+sprtBack.getBoundingBox().size.width/2<-Macros.m_szWindow.width) {
					// The wrap distance is four tile widths less 4, which offsets the one-pixel
					// overlap between each pair of tiles.
					sprtBack.setPosition(CGPoint.ccpAdd(ptPos, CGPoint.ccp(sprtBack.getBoundingBox().size.width*4-4, 0)));
				}
				if ( sprtBack.getBoundingBox().origin.x > sprtBack.getBoundingBox().size.width*2-2) {
					sprtBack.setPosition(CGPoint.ccpSub(ptPos,CGPoint.ccp(sprtBack.getBoundingBox().size.width*4-4, 0)));
	
				}
			}
			
			for( ActorSprite sprtActor: m_Actors ) {
				sprtActor.setPosition(CGPoint.ccpAdd(sprtActor.getPosition(),ptDelta));
			}
		}
	}
	/**
	 * Searches back from objectIndex for the most recent wheel or cannon that has scrolled past
	 * REMOVE_DELTA. Every actor before it is reactivated and moved to the end of the list, shifted
	 * by the level length plus 100 logical units. Both indices drop by one per move so they keep
	 * pointing at the same actors. For example, if objectIndex is 10 and a wheel at 4 is past the
	 * limit, actors 0 to 3 are recycled and objectIndex becomes 6. If no such actor is found,
	 * nothing moves.
	 */
	private void forewardObjectMove ( ) {
		int removeIndex = 0;
		for( int i = objectIndex; i >= 0; i-- ) {
			ActorSprite sprtActor = m_Actors.get(i);
			if ( ( sprtActor instanceof WheelSprite) || sprtActor instanceof CannonSprite ) {
				if ( sprtActor.getPosition().x < REMOVE_DELTA ) {
					removeIndex = i;
					break;
				}
			}
		}
		
		for( int i = 0; i < removeIndex; i++) {
			ActorSprite sprtActor = m_Actors.get(0);
			sprtActor.setPosition(CGPoint.ccpAdd(sprtActor.getPosition(),CGPoint.ccp(m_LastActorPosX+Macros.LOGICAL_TO_REAL_X(100), 0)));
			sprtActor.setVisible(true);
			sprtActor.isActive = true;
			
			m_Actors.add(sprtActor);
			m_Actors.remove(0);
			
			objectIndex--;
			comboScanIndex--;
		}
	}
	/**
	 * Uses up the pending x offset at BACK_MOVE_VEL per second, in the direction that brings it to
	 * zero. On overshoot, delta is cut back so the total moved equals the original offset. For
	 * example, an offset of -300 with a velocity of 450 and a 0.5 s step gives delta 225, leaving
	 * -75; the next such step clamps delta to 75. The player, its origin and the actors all move
	 * by delta, while the backgrounds move by a third of it.
	 */
	public void moveBackground ( float ftInterval ) {
		
		if ( m_ptBackOffset.x != 0 ) {
			float delta = 0;
			if ( m_ptBackOffset.x < 0 ) {
				delta = BACK_MOVE_VEL*ftInterval;
				m_ptBackOffset.x += delta;
				
				if ( m_ptBackOffset.x > 0 ) {
					delta -= m_ptBackOffset.x;
					m_ptBackOffset.x = 0f;
					
					// Actors are recycled only once the scroll has finished, so their positions
					// are settled.
					forewardObjectMove();
				}
				
				m_sprtPlayer.m_ptOrigin = CGPoint.ccpAdd(m_sprtPlayer.m_ptOrigin, CGPoint.ccp(delta, 0));
				m_sprtPlayer.setPosition(CGPoint.ccpAdd(m_sprtPlayer.getPosition(),CGPoint.ccp(delta,0)));
				for( CCSprite sprtBack: m_Backgrounds ) {
					sprtBack.setPosition(CGPoint.ccpAdd(sprtBack.getPosition(),CGPoint.ccp(delta/3, 0)));
					CGPoint ptPos = sprtBack.getPosition();
					// The same wrap rule as in playerOutMove, with the tile size taken from
					// content size times scale.
					if ( ptPos.x+sprtBack.getContentSize().width/2*sprtBack.getScaleX()<-Macros.m_szWindow.width) {
						sprtBack.setPosition(CGPoint.ccpAdd(ptPos, CGPoint.ccp(sprtBack.getContentSize().width*sprtBack.getScaleX()*4-4, 0)));
					}
					if ( ptPos.x-sprtBack.getContentSize().width/2*sprtBack.getScaleX() > sprtBack.getContentSize().width*sprtBack.getScaleX()*2-2) {
						sprtBack.setPosition(CGPoint.ccpSub(ptPos,CGPoint.ccp(sprtBack.getContentSize().width*sprtBack.getScaleX()*4-4, 0)));
					}
				}
				
			} else if ( m_ptBackOffset.x > 0 ) {
				delta = -BACK_MOVE_VEL*ftInterval;
				m_ptBackOffset.x += delta;
				
				if ( m_ptBackOffset.x < 0 ) {
					delta -= m_ptBackOffset.x;
					m_ptBackOffset.x = 0f;
					
					forewardObjectMove();
				}
				m_sprtPlayer.m_ptOrigin = CGPoint.ccpAdd(m_sprtPlayer.m_ptOrigin, CGPoint.ccp(delta, 0));
				m_sprtPlayer.setPosition(CGPoint.ccpAdd(m_sprtPlayer.getPosition(),CGPoint.ccp(delta,0)));
				for( CCSprite sprtBack: m_Backgrounds ) {
					sprtBack.setPosition(CGPoint.ccpAdd(sprtBack.getPosition(),CGPoint.ccp(delta/3, 0)));
					CGPoint ptPos = sprtBack.getPosition();
					if ( ptPos.x+sprtBack.getContentSize().width/2*sprtBack.getScaleX()<-Macros.m_szWindow.width) {
						sprtBack.setPosition(CGPoint.ccpAdd(ptPos, CGPoint.ccp(sprtBack.getContentSize().width*sprtBack.getScaleX()*4-4, 0)));
					}
					if ( ptPos.x-sprtBack.getContentSize().width/2*sprtBack.getScaleX() > sprtBack.getContentSize().width*sprtBack.getScaleX()*2-2) {
						sprtBack.setPosition(CGPoint.ccpSub(ptPos,CGPoint.ccp(sprtBack.getContentSize().width*sprtBack.getScaleX()*4-4, 0)));
					}
				}
			}
			
			for( ActorSprite sprtActor: m_Actors ) {
				sprtActor.setPosition(CGPoint.ccpAdd(sprtActor.getPosition(),CGPoint.ccp(delta, 0)));
			}
			
			// The y offset is used up at 500 logical units per second with the same overshoot
			// clamp; only the player and the actors move vertically, not the backgrounds.
			if ( m_ptBackOffset.y != 0 ) {
				delta = 0;
				if ( m_ptBackOffset.y < 0 ) {
					delta = Macros.LOGICAL_TO_REAL_Y(500)*ftInterval;
					m_ptBackOffset.y += delta;
					
					if ( m_ptBackOffset.y > 0 ) {
						delta -= m_ptBackOffset.y;
						m_ptBackOffset.y = 0f;
					}
					
					m_sprtPlayer.m_ptOrigin = CGPoint.ccpAdd(m_sprtPlayer.m_ptOrigin, CGPoint.ccp(0, delta));
					m_sprtPlayer.setPosition(CGPoint.ccpAdd(m_sprtPlayer.getPosition(),CGPoint.ccp(0,delta)));
				} else if ( m_ptBackOffset.y > 0 ) {
					delta = -Macros.LOGICAL_TO_REAL_Y(500)*ftInterval;
					m_ptBackOffset.y += delta;
					
					if ( m_ptBackOffset.y < 0 ) {
						delta -= m_ptBackOffset.y;
						m_ptBackOffset.y = 0f;
					}
					
					m_sprtPlayer.m_ptOrigin = CGPoint.ccpAdd(m_sprtPlayer.m_ptOrigin, CGPoint.ccp(0, delta));
					m_sprtPlayer.setPosition(CGPoint.ccpAdd(m_sprtPlayer.getPosition(),CGPoint.ccp(0,delta)));
				}
					
				for( ActorSprite sprtActor: m_Actors ) {
					sprtActor.setPosition(CGPoint.ccpAdd(sprtActor.getPosition(),CGPoint.ccp(0, delta)));
				}
			}
		}
	}
	
	/**
	 * Checks only actors within 30 places of objectIndex, clamped to the list bounds. Wheels spin
	 * every frame and catch the player when the distance between centres drops below the sum of
	 * the radii. Coins and boxes are collected when their rectangles overlap the player's, and
	 * cannons capture the player on overlap while it is in free flight. Each landing sets a new
	 * scroll offset and a zoom for the next jump.
	 */
	public void scanCollige ( float ftInterval ) {
		
		int startIndex = objectIndex - 30;
		int endIndex = objectIndex + 30;
		
		if ( startIndex < 0 ) {
			startIndex = 0;
		}
		if ( endIndex > m_Actors.size() ) {
			endIndex = m_Actors.size();
		}
		
		// Scan Move collige
		for( int i = startIndex; i < endIndex; i++) {
			ActorSprite sprtActor = m_Actors.get(i);
			if (sprtActor instanceof WheelSprite) {
				WheelSprite sprtWheel = (WheelSprite)sprtActor;
				
				sprtWheel.setRotation(sprtWheel.getRotation()+sprtWheel.m_ftRotateSpeed*ftInterval);
				
				CGPoint ptPlayer = m_sprtPlayer.getPosition();
				CGPoint ptWheel = sprtWheel.getPosition();
				
				float dist = CGPoint.ccpDistance(ptPlayer, ptWheel);
				if( dist < Macros.LOGICAL_TO_REAL_Y(sprtWheel.getRadius()+m_sprtPlayer.RADIS) ) {
					// A landing needs the player to be in real flight and not already staying on a
					// wheel; this keeps the wheel it just left from catching it again.
					if (m_sprtPlayer.m_ksState != KING_STATE.KS_Stay && m_sprtPlayer.isRealFly ) {
						float ftRotation = MathUtils.atan2((ptPlayer.y-ptWheel.y), (ptPlayer.x-ptWheel.x));
						
						m_sprtPlayer.m_ptOrigin = ptWheel;
						// 180/PI converts to degrees; the X axis grows to the right, while setRotation grows the other way
						m_sprtPlayer.setRotation(-ftRotation*180/(float)Math.PI);
						m_sprtPlayer.m_ksState = KING_STATE.KS_Stay;
						
						
						m_sprtPlayer.isRealFly = false;
						sprtWheel.isHomeWheel = true;
						m_sprtPlayer.m_currentActor = sprtWheel;
						
						m_sprtPlayer.m_ftStayTimeCounter = 0;
						
						m_sprtPlayer.counter++;
						
						// The combo continues only if every actor since the last landing was taken
						// in order. For example, with objectIndex 5 and coins 6, 7 and 8
						// collected, comboScanIndex is 8; landing on wheel 9 adds 9-5-1=3 to the
						// combo and scores combo*10.
						if ( comboScanIndex+1 != i ) {
							GameDoc.m_nTotalCombo+=m_nCombo;
							m_nCombo = 0;
							
							playComboSound(false);
						} else {
							int continueCombo = i - objectIndex -1;
							m_nCombo += continueCombo;
							m_nScore += m_nCombo*10;
							m_parent.showEarnScore(m_nCombo*10);
							
							playComboSound(true);
						}
						m_parent.updateScore(m_sprtPlayer.counter);
						
						comboScanIndex = i;
						objectIndex = i;
						
						// Frames the wheel so its left edge ends up twice the player radius from
						// the screen's left edge.
						m_ptBackOffset.x = sprtWheel.getBoundingBox().origin.x-m_sprtPlayer.RADIS*2;
						
						// An actor must exist after this wheel, or get throws.
						ActorSprite sprtNextActor = m_Actors.get(i+1);
						CGPoint ptNextActor= sprtNextActor.getPosition();
						
						if ( ptWheel.y < ptNextActor.y ) {
							m_ptBackOffset.y = ptWheel.y-Macros.m_szWindow.height/3;
						} else {
							m_ptBackOffset.y = ptWheel.y-Macros.m_szWindow.height*2/3;
						}
						
						int arrayCount = m_Actors.size();
						float centerOffset = 0;
						for( int j = i+1; j < arrayCount; j++ ) {
							ActorSprite sprtTemp = m_Actors.get(j);
							if ( sprtTemp instanceof WheelSprite || sprtTemp instanceof CannonSprite ) {
								CGPoint pt = sprtTemp.getPosition();
								
								// The span runs from this wheel's left edge, less a margin of
								// twice the player radius, to the right edge of the next wheel or
								// cannon.
								float tempWidth = pt.x-ptWheel.x+sprtWheel.getBoundingBox().size.width/2+m_sprtPlayer.RADIS*2;
								tempWidth += sprtTemp.getBoundingBox().size.width/2;
								
								// The zoom fits that span to the window and centerOffset centres
								// it. For example, with window 800 and tempWidth 1000, zoom = 0.8
								// and centerOffset = -100, which moves the target 100 further.
								centerOffset = (Macros.m_szWindow.width-tempWidth)/2;
								float zoom = Macros.m_szWindow.width/tempWidth;
								
								runAction(CCScaleTo.action(0.3f, zoom));
								
								break;
							}
						}
						
						m_ptBackOffset.x -= centerOffset;
					}
				} else if ( dist > Macros.LOGICAL_TO_REAL_Y(sprtWheel.getRadius()+m_sprtPlayer.RADIS+5) ) { // to avoid a double collision
					// Leaving the home wheel's range puts the player back into real flight, so the
					// next wheel can catch it.
					if ( sprtWheel.isHomeWheel ) {
						m_sprtPlayer.isRealFly = true;
						sprtWheel.isHomeWheel = false;
					}
				}
			} else if( sprtActor instanceof CoinSprite) {
				if (sprtActor.isActive) {
					CGRect coinRect = sprtActor.getBoundingBox();
					CGRect playerRect = m_sprtPlayer.getBoundingBox();
					
					if ( CGRect.intersects(coinRect, playerRect)) {
						if ( !GameDoc.m_bEffectMute ) {
							SoundManager.sharedSoundManager(). playEffect(R.raw.coin1);
						}
						
						// A coin only moves the chain forward when it is the very next actor; a
						// coin taken out of order leaves the chain as it was.
						if ( comboScanIndex+1==i ) {
							comboScanIndex = i;
						}
						
						m_nScore+=10;
						m_parent.updateScore(m_sprtPlayer.counter);
						
						sprtActor.isActive = false;
						// setUnvisible is looked up by name once the animation ends, so the name
						// must match the method on the actor.
						sprtActor.runAction(CCSequence.actions(sprtActor.startAnimate(),CCCallFunc.action(sprtActor, "setUnvisible")));
					}
				}
			} else if( sprtActor instanceof BoxSprite ) {
				if (sprtActor.isActive) {
					CGRect coinRect = sprtActor.rect();
					CGRect playerRect = m_sprtPlayer.rect();
					
					if ( CGRect.intersects(coinRect, playerRect)) {
						if ( !GameDoc.m_bEffectMute ) {
							SoundManager.sharedSoundManager(). playEffect(R.raw.coin1);
						}
						
						if ( comboScanIndex+1==i ) {
							comboScanIndex = i;
						} else {
							// With the index at -1, no later landing can match comboScanIndex+1.
							comboScanIndex = -1; // break the combo
						}
						m_nScore+=100;
						m_parent.updateScore(m_sprtPlayer.counter);
						
						sprtActor.isActive = false;
						m_sprtPlayer.isCollidgeBox = true;
						// isCollidgeBox stays set for 0.1 s, until selFreeBox clears it.
						runAction(CCSequence.actions(CCDelayTime.action(0.1f),CCCallFunc.action(this, "selFreeBox")));
						sprtActor.runAction(CCSequence.actions(sprtActor.startAnimate(),CCCallFunc.action(sprtActor, "setUnvisible")));
					}
				}
			} else if( sprtActor instanceof CannonSprite ) {
				CannonSprite sprtCannon = (CannonSprite)sprtActor;
				if (sprtCannon.isActive) {
					CGRect coinRect = sprtCannon.rect();
					CGRect playerRect = m_sprtPlayer.rect();
					
					if ( CGRect.intersects(coinRect, playerRect) && m_sprtPlayer.isRealFly ) {
						// Position former state, calculate the location property, keep the Rotation property safe
						
						float rot = sprtCannon.getRotation()-5;
						// The player is turned 5 degrees less than the cannon and placed CANNON_R
						// from the cannon's centre, at the angle CANNON_ALPHA_0 minus that
						// rotation, converted to radians.
						m_sprtPlayer.setRotation(rot);
						
						float alpha = (-m_sprtPlayer.getRotation()+CannonSprite.CANNON_ALPHA_0)/180.0f*(float)Math.PI;
						m_sprtPlayer.setPosition(CGPoint.ccpAdd(sprtCannon.getPosition(), 
								CGPoint.ccp(CannonSprite.CANNON_R*MathUtils.cos(alpha),
								CannonSprite.CANNON_R*MathUtils.sin(alpha))));
						
						m_sprtPlayer.m_ksState = KING_STATE.KS_Cannon;
						m_sprtPlayer.m_currentActor = sprtCannon;
						m_sprtPlayer.isRealFly = false;
						sprtCannon.isActive = false;
						sprtCannon.isHomeWheel = true;
						
						if ( comboScanIndex+1 != i ) {
							playComboSound(false);
							GameDoc.m_nTotalCombo+=m_nCombo;
							m_nCombo = 0;
						} else {
							int continueCombo = i - objectIndex -1;
							m_nCombo += continueCombo;
							m_nScore += m_nCombo*10;
							m_parent.showEarnScore(m_nCombo*10);
							
							playComboSound(true);
						}
						
						m_parent.updateScore(m_sprtPlayer.counter);
						
						objectIndex = i;
						comboScanIndex = i;
						
						// The player is released by selFireKing, called by name after the first
						// two animations and a 0.3 s pause.
						sprtCannon.runAction(CCSequence.actions(sprtCannon.startAnimate(1),sprtCannon.startAnimate(2),
								CCDelayTime.action(0.3f),CCCallFunc.action(m_sprtPlayer, "selFireKing"),sprtCannon.startAnimate(3)));
						
						m_ptBackOffset.x = sprtCannon.getPosition().x-(sprtCannon.rect().size.width/2+m_sprtPlayer.RADIS*2);
						
						ActorSprite sprtNextActor = m_Actors.get(i+1);
						if ( sprtActor.getPosition().y < sprtNextActor.getPosition().y ) {
							// This differs from the wheel case: the cannon is placed half its
							// height above the screen bottom, or half its height below the top,
							// depending on whether the next actor is higher.
							m_ptBackOffset.y = sprtActor.getPosition().y-sprtActor.rect().size.height/2;
						} else {
							m_ptBackOffset.y = sprtActor.getPosition().y-(Macros.m_szWindow.height-sprtActor.rect().size.height/2);
						}
						
						int arrayCount = m_Actors.size();
						float centerOffset = 0;
						for( int j = i+1; j < arrayCount; j++ ) {
							ActorSprite sprtTemp = m_Actors.get(j);
							if ( sprtTemp instanceof WheelSprite || sprtTemp instanceof CannonSprite ) {
								CGPoint pt = sprtTemp.getPosition();
								
								float tempWidth = pt.x-sprtCannon.getPosition().x+sprtCannon.rect().size.width/2+m_sprtPlayer.RADIS*2;
								tempWidth += sprtTemp.rect().size.width/2;
								
								centerOffset = (Macros.m_szWindow.width-tempWidth)/2;
								float zoom = Macros.m_szWindow.width/tempWidth;
								
								runAction(CCScaleTo.action(0.3f, zoom));
								
								break;
							}
						}
						
						m_ptBackOffset.x -= centerOffset;
					} else if ( !CGRect.intersects(coinRect, playerRect) && sprtActor.isHomeWheel ) {
						m_sprtPlayer.isRealFly = true;
						sprtActor.isHomeWheel = false;
					}
				}
			}
		}
	}
	
	/**
	 * Plays the combo sound only on success when effects are not muted; a failure plays nothing.
	 */
	private void playComboSound( boolean bSuccess) {
		if ( !GameDoc.m_bEffectMute && bSuccess ) {
			SoundManager.sharedSoundManager(). playEffect(R.raw.combo_pass);
		}
	}
	
	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		m_sprtPlayer.jump();
		return true;
	}
	/**
	 * Called by name from the delayed action in scanCollige, so renaming it breaks that lookup.
	 */
	public void selFreeBox () {
		m_sprtPlayer.isCollidgeBox = false;
	}
}

/*
 * Scripts a timed two-sheep shearing scene on a puzzle screen. Views arrive through
 * onImageViewCreated and animations through setAnimations. prepareViews must come after both,
 * because it looks them up with !! and show. From then on the flow is a chain of Handler delays
 * and narrator pages: closing a page runs the Runnable stored for it in
 * onStoryPageClosedRunnableMap, and Wool's completion callback moves the chain on after each
 * shearing. The shared flag isFirstSheepComplete decides whether a finished shearing leads to a
 * second sheep or to the closing pages and onPuzzleFinishedByPlugin.
 */
package net.selvalix.elf.puzzleactivity.plugins.farmdays

import android.graphics.PointF
import android.os.Handler
import android.view.View
import android.widget.ImageView

import net.selvalix.elf.main.StatefulImageView
import net.selvalix.elf.narrator.NarratorBoss
import net.selvalix.elf.puzzleactivity.OnPuzzleFinishedCallback
import net.selvalix.elf.puzzleactivity.SoundPlayer
import net.selvalix.elf.puzzleactivity.plugins.MoveAnimation
import net.selvalix.elf.puzzleactivity.plugins.NarratorLauncher
import net.selvalix.elf.puzzleactivity.plugins.PuzzlePlugin
import net.selvalix.elf.scratchingactivity.ScratchView
import net.selvalix.elf.scratchingactivity.ViewAndAnimation
import net.selvalix.elf.svg.Image
import net.selvalix.elf.svg.PuzzlePiece
import net.selvalix.farm.R

private typealias FarmViewKey = T

class Farm010Plugin(internal var onPuzzleFinishedCallback: OnPuzzleFinishedCallback?, private val narratorLauncher: NarratorLauncher, val soundPlayer: SoundPlayer)
	: PuzzlePlugin, View.OnClickListener {


	private var sheepSmall: ViewAndAnimation?               = null
	private var sheepBigWool: ViewAndAnimation?             = null
	private var sheepBigNaked: ViewAndAnimation?            = null
	private var woolGround: StatefulImageView? 				= null
	private var isFirstSheepComplete: Boolean 				= false
	private var wool: Wool? 								= null
	internal var razor: Razor? 								= null

	/**
	 * Filled by onImageViewCreated; show and hide throw when a key has no entry here.
	 */
	var views: MutableMap<FarmViewKey, ImageView>           = mutableMapOf<FarmViewKey, ImageView>()
	val handler: Handler 									= Handler()
	private val animations: MutableMap<String, ViewAndAnimation> = mutableMapOf<String, ViewAndAnimation>()
	/**
	 * Keyed by story page; the receiver from getStoryClosedCallbackReceiver runs the entry for
	 * whichever page closes, and nothing runs for a page with no entry.
	 */
	var onStoryPageClosedRunnableMap: MutableMap<NarratorBoss.StoryPage, Runnable>   	= mutableMapOf<NarratorBoss.StoryPage, Runnable>()


	override fun setScratchView(scratchableView: ScratchView) {

	}

	override fun onPause() {

	}

	/**
	 * Registers the view under every key whose name equals the image tag and makes it invisible,
	 * so each scene element starts hidden until show is called; images matching no key are
	 * ignored.
	 */
	override fun onImageViewCreated(image: Image, imageView: ImageView) {
		for(t in FarmViewKey.values()){
			if(t.name == image.nameForTagOfImageView){
				views[t] = imageView
				imageView.visibility = View.INVISIBLE
			}
		}
	}

	/**
	 * Copies the entries rather than keeping the caller's map. prepareViews later reads the
	 * sheepBigWool, sheepBigNaked, sheepSmall and razor entries and throws NullPointerException if
	 * any is absent.
	 */
	override fun setAnimations(animations: Map<String, ViewAndAnimation>) {
		this.animations.clear()
		for(entry in animations.entries) {
			val (key, value) = entry
			this.animations[key] = value
		}

	}

	override fun getPuzzleThresholdFactor() = 1.0f

	override fun allowsPuzzlePiecesToBeDragged() = true

	/**
	 * Returning true leaves finishing to this plugin, which calls onPuzzleFinishedByPlugin at the
	 * end of onSecondSheepDone.
	 */
	override fun controlsFinishing() = true

	override fun shouldFinallyHideImagesShownOnPlacement() = false

	override fun onPieceDropped(puzzlePiece: PuzzlePiece, view: View): Boolean {
		return false
	}

	override fun onPiecePlaced(puzzlePiece: PuzzlePiece) {

	}

	override fun getStoryClosedCallbackReceiver(): NarratorBoss.OnStoryPageClosedCallback? {
		return object : NarratorBoss.OnStoryPageClosedCallback{
			override fun onStoryPageClosed(storyPage: NarratorBoss.StoryPage) {
				onStoryPageClosedRunnableMap[storyPage]?.run()
			}
		}
	}

	override fun onPuzzleFinished() {

	}

	override fun getOnBackButtonClickedListener() = null

	/**
	 * Makes the registered view VISIBLE and returns it so callers can chain bringToFront; throws
	 * with the key name when onImageViewCreated never registered it.
	 */
	internal fun show(e: FarmViewKey) : ImageView {
		when(views[e] ) {
			null -> throw Exception("No imageView for '"+FarmViewKey::class.java.canonicalName+"'/'"+e.name+"'.")
			else -> {
				val imageView: ImageView = views[e] !!
				imageView.visibility = View.VISIBLE
				return imageView
			}
		}
	}
	internal fun hide(e: FarmViewKey) : ImageView {
		when(views[e] ) {
			null -> throw Exception("No imageView for '"+FarmViewKey::class.java.canonicalName+"'/'"+e.name+"'.")
			else -> {
				val imageView: ImageView = views[e] !!
				imageView.visibility = View.INVISIBLE
				return imageView
			}
		}
	}


	override fun onScratchSuccess() {

	}


	override fun getScratchWinPercentage() = null


	/**
	 * Shows the page and stores a one-shot Runnable for it: the wrapper removes its own map entry
	 * before running the continuation, so a later close of the same page does not repeat it.
	 * Nested tell calls chain pages one after another, as in onSecondSheepDone.
	 */
	internal fun tell(storyPage: NarratorBoss.StoryPage, runnable: Runnable) {
		narratorLauncher.showNarrator(storyPage)
		onStoryPageClosedRunnableMap[storyPage] = object : Runnable { override fun run() {
			onStoryPageClosedRunnableMap.remove(storyPage)
			runnable.run()
		}}
	}

	override fun prepareViews() {
		soundPlayer.playSound(R.raw.farm010_sheep_background)


		// 1. das Schaf zeigen (macht noch nichts)
		this.show(FarmViewKey.sheep_start)


		val vaaSheepBigWool = animations["sheepBigWool"]!!
		vaaSheepBigWool.stop(true)
		this.sheepBigWool = vaaSheepBigWool

		val vaaSheepBigNaked = animations["sheepBigNaked"]!!
		vaaSheepBigNaked.stop(true)
		this.sheepBigNaked = vaaSheepBigNaked

		val vaaSheepSmall = animations["sheepSmall"]!!
		vaaSheepSmall.stop(true)
		this.sheepSmall = vaaSheepSmall

		// The cast requires the woolGround01 view to be a StatefulImageView; GONE also keeps it
		// out of layout.
		this.woolGround = this.views[FarmViewKey.woolGround01]!!     as    StatefulImageView
		this.woolGround!!   .  visibility   =   View.GONE



		// Entry point of the scene: nothing else starts until the FARM010_A_SHEEP page closes.
		// This entry is stored directly rather than through tell, so it stays in the map.
		this.onStoryPageClosedRunnableMap[NarratorBoss.StoryPage.FARM010_A_SHEEP] = object : Runnable { override fun run() {
			this@Farm010Plugin.onFirstStoryPageClosed()
		}}


		// Fires each time the current Wool reports completion; the 2000 ms delay comes before
		// onSheepCompleted.
		val onSheepCompletelySheared = object: OnSheepCompletelySheared {
			override fun onCompleted() {
				handler.postDelayed(object: Runnable {
					override fun run() {
						this@Farm010Plugin.onSheepCompleted()
					}
				}, 2000)
			}
		}

		val wool = Wool(this, onSheepCompletelySheared)

		val vaaRazor = animations["razor"]!!
		val razor = Razor(this, vaaRazor, wool)
		razor.hide()
		this.razor = razor
		this.wool = wool
		// Reset so the first completed shearing leads to makeSheepWalkInNaked rather than to
		// onSecondSheepDone.
		this.isFirstSheepComplete = false

	}

	/**
	 * Swaps the standing sheep for the looping sheepBigNaked animation, moved by a positive x
	 * offset over 5000 ms. The post fires after the same 5000 ms, so the view is hidden just as
	 * the move ends. From the wool callback to the branch that follows: 2000 + 5000 + 2000 = 9000
	 * ms.
	 */
	protected fun onSheepCompleted() {
		val razor: Razor = this.razor ?: throw Exception("razor was null")
		val wool: Wool = this.wool!!

		wool.hide()

		hide(FarmViewKey.sheep_standing)
		this.sheepBigNaked!!.playInLoop(50)
		val theSheepImageView: ImageView = this.  sheepBigNaked!!.  imageView
		theSheepImageView.visibility = View.VISIBLE
		theSheepImageView.bringToFront()

		val p = PointF(2.0f, 0f)
		MoveAnimation(theSheepImageView, p, 5000)    .  startWithEaseOutNoFill()


		razor.bringToFront()
		handler.postDelayed(object: Runnable {
			override fun run() {
				sheepBigNaked!!.  stop(true)
				theSheepImageView.visibility = View.GONE
				this@Farm010Plugin.woolGround!! .visibility = View.GONE
				this@Farm010Plugin.onSheepWalkedOutToTheRight()
				razor.show()
				razor.bringToFront()
			}
		}, 5000)

	}



	/**
	 * Branches on the shared flag after 2000 ms: it is false after the first shearing and true
	 * after the second, because onFirstSheepCompleted sets it in between.
	 */
	protected fun onSheepWalkedOutToTheRight() {
		handler.postDelayed(object: Runnable {
			override fun run() {
				if(!this@Farm010Plugin.isFirstSheepComplete) {
					this@Farm010Plugin.makeSheepWalkInNaked()
				}
				else {
					this@Farm010Plugin.onSecondSheepDone()
				}
			}
		}, 2000)
	}

	/**
	 * After 4000 ms, swaps the girls' start images for their end images, hides the razor, then
	 * chains pages C and D through tell. The puzzle is reported finished by the 100 ms post only
	 * after D closes.
	 */
	protected fun onSecondSheepDone() {
		handler.postDelayed(object: Runnable {
			override fun run() {
				theGirlsRealizeThatTheSheepIsMissing()
			}

			fun theGirlsRealizeThatTheSheepIsMissing() {

				hide(FarmViewKey.elfina_start)
					hide(FarmViewKey.rosa_start)

						show(FarmViewKey.rosa_end)            .bringToFront()
							show(FarmViewKey.elfina_end)            .bringToFront()
								this@Farm010Plugin.     razor      !!.hide()

												tell(NarratorBoss.StoryPage.FARM010_C_MISSING_SHEEP_NOTICED,   object:Runnable{
													override fun run() {
														tell(NarratorBoss.StoryPage.FARM010_D_ROSALIE_SHOWS_HOLE,   object:Runnable{
															override fun run() {
																handler.postDelayed(object: Runnable {
																	override fun run() {
																		onPuzzleFinishedCallback    !!  .  onPuzzleFinishedByPlugin()
																	}
																}, 100);
															}
														})
													}
												})


			}
		}, 4000)
	}

	/**
	 * Plays sheepSmall moving by a negative x offset over 3000 ms and keeps it at the end. The
	 * 3000 ms post hides it as the move ends and starts the second sheep.
	 */
	protected fun makeSheepWalkInNaked() {
		this.sheepSmall!!.playInLoop(50)

		val theSheepImageView: ImageView = sheepSmall!!.imageView
		theSheepImageView.visibility = View.VISIBLE
		theSheepImageView.bringToFront()

		val p = PointF(-1.0f, 0f)
		MoveAnimation(theSheepImageView, p, 3000)    .startWithEaseOutButStayAtEnd()


		this.razor!!.bringToFront()

		handler.postDelayed(object: Runnable {
			override fun run() {
				sheepSmall!!.stop(true)
				theSheepImageView.visibility = View.GONE
				this@Farm010Plugin.onFirstSheepCompleted()
			}
		}, 3000)



		show(FarmViewKey.elfina_start)        .bringToFront()
			show(FarmViewKey.rosa_start)        .bringToFront()
				this@Farm010Plugin.   razor    !!   . vaaRazor.    imageView.   bringToFront()




	}


	/**
	 * The flag must be set before startWorkPart_MakeSheepWalkIn, whose delayed step checks it to
	 * decide on resetWool.
	 */
	protected fun onFirstSheepCompleted() {
		this.isFirstSheepComplete = true
		this.startWorkPart_MakeSheepWalkIn()

	}





	/**
	 * Rosa appears at once. 3000 ms later Elfina and the razor appear and page FARM010_B_WORK is
	 * shown; closing that page starts the first sheep.
	 */
	protected fun onFirstStoryPageClosed() {
		show(FarmViewKey.rosa_start)        .bringToFront()
			handler.postDelayed(object: Runnable {
				override fun run() {
					show(FarmViewKey.elfina_start)
					razor!!.show()
					razor!!.bringToFront()
					tell( NarratorBoss.StoryPage.FARM010_B_WORK, object:Runnable{
						override fun run() {
							this@Farm010Plugin.startWorkPart_MakeSheepWalkIn()
						}})
				}}, 3000)
	}







	/**
	 * Used for both sheep; on the second pass hiding sheep_start has no visible effect. The 3333
	 * ms post matches the move duration, so sheep_standing replaces the walking view as it stops.
	 * On the second pass resetWool runs before showWoolPieces, so the pieces shown belong to a
	 * fresh Wool.
	 */
	internal fun startWorkPart_MakeSheepWalkIn() {
		hide(FarmViewKey.sheep_start)
			this.  sheepBigWool !!  .playInLoop(50)
		val sheepWalkingIn: ImageView = sheepBigWool!!.imageView
			sheepWalkingIn.bringToFront()

		val p = PointF(1.4f, 0.0f)

		MoveAnimation(sheepWalkingIn, p, 3333)    . startWithEaseOutNoFill()

		handler.postDelayed(object: Runnable {
			override fun run() {
				sheepBigWool!!.stop(true)
				sheepWalkingIn.     visibility      =       (  View.GONE)
					show(FarmViewKey.sheep_standing)      .     bringToFront()
						if (this@Farm010Plugin.isFirstSheepComplete) {
							this@Farm010Plugin.resetWool()
						}
				this@Farm010Plugin.wool!!   .   showWoolPieces()
					this@Farm010Plugin. razor !!   . show()
						this@Farm010Plugin.razor!!   . bringToFront()
			}
		}, 3333)
	}

	/**
	 * Builds a new Wool with the same 2000 ms completion callback and hands it to the razor
	 * through setANewWool, so the razor and the plugin refer to the same Wool.
	 */
	protected fun resetWool() {
		val wool = Wool(this, object: OnSheepCompletelySheared {
			override fun onCompleted() {
				handler.postDelayed(object: Runnable {
					override fun run() {
						this@Farm010Plugin.onSheepCompleted()
					}
				}, 2000)
			}
		})
		this.wool = wool
		razor!!.setANewWool(wool)
	}

	override fun onClick(v: View) {

	}



}

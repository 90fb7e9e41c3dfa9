/*
 * Decides when the cave counts as uncovered. For each snow puzzle piece it measures how far the
 * piece's image view has moved from its 'from' position. When every piece is far enough away and
 * the average distance also passes its threshold, it notifies the listener. Both thresholds scale
 * with screenHelper.scaleFactor. Each call that meets the conditions notifies the listener again.
 */
package net.selvalix.elf.puzzleactivity

import android.graphics.PointF

import net.selvalix.elf.main.ScreenHelper
import net.selvalix.elf.svg.PuzzlePiece

class CaveSnowBoss(screenHelper: ScreenHelper, private val onCaveFreigelegtListener: OnCaveFreigelegtListener) {

    /**
     * Every piece must be at least this far away. When every piece passes, the average is at least
     * this value too, so it also clears the lower average threshold.
     */
    private val minDstForEachPieceToCountAsFreigelegt = 300 * screenHelper.scaleFactor
    private val minAverageDstToCountAsFreigelegt = 50 * screenHelper.scaleFactor

    interface OnCaveFreigelegtListener {
        fun onCaveFreigelegt();
    }

    fun checkIfSnowPiecesAllMovedAndFarEnough(pieces: Map<String, PuzzlePiece>) {
        var sumOfDistances = 0f
        var anyPieceIsTooClose = false
        for (puzzlePiece: PuzzlePiece in pieces.values) {
            val dst = getDistanceToOrigin(puzzlePiece)
            sumOfDistances += dst
            if (dst < minDstForEachPieceToCountAsFreigelegt) {
                anyPieceIsTooClose = true
            }
        }
        // An empty map gives 0f / 0, which is NaN. NaN > threshold is false, so the listener is
        // not called.
        val averageDistance = sumOfDistances / pieces.values.size
        if (!anyPieceIsTooClose && averageDistance > minAverageDstToCountAsFreigelegt) {
            onCaveFreigelegtListener.onCaveFreigelegt()
        }
    }

    /**
     * Throws if the piece has no 'from' image, position or image view. The view's left/top minus
     * the from position gives the Euclidean length, e.g. 300 right and 400 down gives 500.
     */
    private fun getDistanceToOrigin(puzzlePiece: PuzzlePiece): Float {
        val fromX = puzzlePiece.from?.position?.x ?: throw Exception("No 'from' puzzle piece.")
        val fromY = puzzlePiece.from?.position?.y ?: throw Exception("No 'from' puzzle piece.")

        val imageView =  puzzlePiece.imageViewForPuzzlePiece ?: throw Exception("No 'imageViewForPuzzlePiece' puzzle piece.")
        val x = imageView.left.toFloat() - fromX
        val y = imageView.top.toFloat() - fromY
        return PointF.length(x, y)
    }
}

package ua.lanlador.tv.core.ui.tv.presenter

import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.leanback.widget.ImageCardView
import androidx.leanback.widget.Presenter

import coil.Coil
import coil.request.ImageRequest

import ua.lanlador.tv.core.R
import ua.lanlador.tv.core.repo.entities.Card

/**
 * Shows a Card as an ImageCardView: title, description and cover. img_empty stands in while the
 * cover loads, when it fails, and when the card has none.
 */
class CardPresenter : Presenter() {

    /**
     * One view per holder, reused for many cards; focusable so the D-pad can move to it and select
     * it.
     */
    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val cardView = ImageCardView(parent.context).apply {
            isFocusable = true
            isFocusableInTouchMode = true
            // Fixing the image area keeps every card the same size, whatever the size of the
            // cover.
            setMainImageDimensions(CARD_WIDTH, CARD_HEIGHT)
        }
        return ViewHolder(cardView)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        // Any row item other than Card throws ClassCastException here.
        val card = item as Card
        val cardView = viewHolder.view as ImageCardView
        val context = cardView.context

        cardView.titleText = card.title
        cardView.contentText = card.description

        val imageUrl = card.imageCover
        if (imageUrl != null) {
            Coil.imageLoader(context).enqueue(
                ImageRequest.Builder(context)
                    .data(imageUrl)
                    .target(cardView.mainImageView)
                    .placeholder(R.drawable.img_empty)
                    .error(R.drawable.img_empty)
                    .build()
            )
        } else {
            // A card without a cover still replaces the image a reused view kept from its previous
            // card.
            cardView.mainImage = ContextCompat.getDrawable(context, R.drawable.img_empty)
        }
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
        val cardView = viewHolder.view as ImageCardView
        // Drops the images so the recycled view holds no reference to them.
        cardView.badgeImage = null
        // The card keeps only its title and content text after unbinding.
        cardView.mainImage = null
    }

    companion object {
        // Size of the card's main image in pixels
        private const val CARD_WIDTH = 313
        /**
         * 313 by 176 is close to 16:9 (313 / 176 ≈ 1.78).
         */
        private const val CARD_HEIGHT = 176
    }
}

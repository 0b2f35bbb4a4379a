/*
 * Shows a list of Card entries as styled card rows in a RecyclerView. onCreateViewHolder inflates
 * an ItemCardRlBinding and wraps it in a CardHolder, which keeps the binding in its itemView tag.
 * onBindViewHolder then passes the context, the card at that position and the position to
 * bindData. bindData fills in the logo, a background picked by position, the type label and the
 * masked number.
 */
package com.fenretix.sdk.wepay.ui.adapter

import a.a.a.a.a.b.ImageLoader
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.fenretix.sdk.wepay.R
import com.fenretix.sdk.wepay.databinding.ItemCardRlBinding
import com.fenretix.sdk.wepay.net.bean.Card
import com.fenretix.sdk.wepay.net.bean.CardType

class CardRlAdapter : AbsRVAdapter<Card,CardRlAdapter.CardHolder> {

    constructor(context: Context, data: List<Card>) : super(context, data) {
    }

    override fun onBindViewHolder(holder: CardHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        holder.bindData(mContext,data[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardHolder {
        return CardHolder.createViewHolder(
            ItemCardRlBinding.inflate(layoutInflater)
        )
    }

    class CardHolder : RecyclerView.ViewHolder  {
        constructor(itemView: View) : super(itemView) {

        }

        companion object{
            /**
             * Holders must come from here, because bindData reads the binding back from the tag
             * and casts it to ItemCardRlBinding.
             */
            fun createViewHolder(binding: ViewDataBinding): CardHolder{
                return CardHolder(binding.root, binding)
            }
        }

        constructor(itemView: View, binding: ViewDataBinding) : super(itemView) {
            this.itemView.tag = binding
        }

        public fun bindData(mContext: Context, card: Card, position: Int) {
            val binding = itemView.tag as ItemCardRlBinding

            if(!TextUtils.isEmpty(card.bankLogo)){
                ImageLoader.load(mContext,card.bankLogo,binding.iv)
            }else{
                binding.iv.setImageResource(R.mipmap.ic_card)
            }
            // Backgrounds cycle through three images by position
            when (position % 3) {
                // For example, position 4 gives 4 % 3 = 1 and so ic_bg2; RecyclerView positions
                // start at 0, so only these three branches are reached.
                0 -> {
                    binding.bg.setBackgroundResource(R.mipmap.ic_bg1)
                }
                1 -> {
                    binding.bg.setBackgroundResource(R.mipmap.ic_bg2)
                }
                2 -> {
                    binding.bg.setBackgroundResource(R.mipmap.ic_bg3)
                }
                else -> {
                }
            }



            // Only DEBIT_CARD gets the debit label; any other type, null included, is shown with
            // the credit label.
            binding.type.text=if(CardType.DEBIT_CARD.equals(card.bankCardType))"储蓄卡" else "信用卡"
            binding.cardNumber.text=card.bankCardNumberDesc
            binding.setData(card)

        }
    }
}

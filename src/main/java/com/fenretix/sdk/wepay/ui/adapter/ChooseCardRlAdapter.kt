/*
 * Lists Card entries as selectable payment rows, marks one row as checked and reports taps on
 * usable rows to a listener. The adapter holds the checked row index and the listener, and passes
 * them with the card and position into CardHolder.bindData on each bind. The holder keeps its
 * binding in the itemView tag. bindData sets the row text, its colour and whether a tap reaches
 * onItemClick, based on the card type, the masked number's length, the row position and
 * isBalanceFoot.
 */
package com.fenretix.sdk.wepay.ui.adapter

import a.a.a.a.a.b.ImageLoader
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.fenretix.sdk.wepay.R
import com.fenretix.sdk.wepay.databinding.ItemChooseCardRlBinding
import com.fenretix.sdk.wepay.net.bean.Card
import com.fenretix.sdk.wepay.net.bean.CardType

class ChooseCardRlAdapter : AbsRVAdapter<Card,ChooseCardRlAdapter.CardHolder> {
    /**
     * Index of the row that shows ic_check; -1 checks no row. Nothing in this class changes it on
     * a click, so the owner sets it and rebinds the rows.
     */
    var  currentPosition:Int=-1
    /**
     * Read at each bind, so a listener set after rows are bound reaches them only once they are
     * bound again.
     */
    var  itemClickListener:OnItemClickListener?=null

    private val rightVisble:Boolean
    constructor(context: Context, data: List<Card>, rightVisble: Boolean = true) : super(context, data) {
        this.rightVisble = rightVisble;
    }

    override fun onBindViewHolder(holder: CardHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        holder.bindData(mContext,
            position,
            data[position],
            rightVisble,
            currentPosition,itemClickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardHolder {
         return CardHolder.createViewHolder(
             ItemChooseCardRlBinding.inflate(layoutInflater)
         )
    }

    class CardHolder : RecyclerView.ViewHolder  {
        constructor(itemView: View) : super(itemView) {

        }

        constructor(itemView: View, binding: ViewDataBinding) : super(itemView) {
            this.itemView.tag = binding
        }
        companion object{
            fun createViewHolder(binding: ViewDataBinding): CardHolder{
                return CardHolder(binding.root, binding)
            }
        }

        @SuppressLint("ResourceAsColor", "SetTextI18n")
        public fun bindData(mContext: Context, position: Int,
                            card: Card, rightVisble:Boolean,
                            currentPosition:Int, onItemClickListener:OnItemClickListener?){
            var bindCardId:String =""
            val binding = itemView.tag as ItemChooseCardRlBinding
            var bankLogo:String=""
            var cardName:String=""
            if(!TextUtils.isEmpty(card.bankLogo)){
                // A logo equal to BALANCE gets a local image instead of a load call, but it is
                // still passed on to the listener as bankLogo.
                bankLogo=card.bankLogo ?: ""
                if("BALANCE" != card.bankLogo){
                    ImageLoader.load(mContext,card.bankLogo,binding.head)
                }else{
                    binding.head.setImageResource(R.mipmap.yue1)
                }

            }else{
                binding.head.setImageResource(R.mipmap.ic_card)
            }
            // A missing number, or one shorter than five characters, means the row shows only the
            // bank name; for example, null gives a length of 0 and lands here.
            if (TextUtils.isEmpty(card.bankCardNumberDesc) || card.bankCardNumberDesc?.length?:0 <5) {
                cardName= card.bankName ?: ""
                binding.name.text = card.bankName
                // Balance is enabled only in the first row with isBalanceFoot set. Otherwise it is
                // greyed out. Any other type takes the colour of the card rule below: a debit card
                // is dark, any other card grey, whatever a recycled row showed.
                if(CardType.BALANCE.equals(card.bankCardType)){
                    if(position==0 && card.isBalanceFoot){
                        binding.rl.isClickable = true;
                        binding.name.setTextColor(Color.parseColor("#333333"));
                    }else{
                        binding.name.setTextColor(Color.parseColor("#c3c3c3"));
                        binding.rl.isClickable = false;
                    }
                }else{
                    binding.name.setTextColor(Color.parseColor(if (CardType.DEBIT_CARD.equals(card.bankCardType)) "#333333" else "#c3c3c3"));
                }
            }else{
                if(CardType.CREDIT_CARD.equals(card.bankCardType)){
                    binding.name.setTextColor(Color.parseColor("#c3c3c3"));
                    binding.rl.isClickable = false;
                    // The label ends with the last four characters of the number, so 6222001234
                    // shows as (1234); this branch only sees numbers of five or more characters.
                    binding.name.text = card.bankName +"信用卡"+"("+ card.bankCardNumberDesc?.substring(
                        card.bankCardNumberDesc!!.length-4,card.bankCardNumberDesc!!.length
                    )+")"+"\n此交易不支持使用信用卡";
                }else{
                    binding.rl.isClickable = true;
                    binding.name.setTextColor(Color.parseColor("#333333"));
                    binding.name.text = card.bankName +"储蓄卡"+"("+ card.bankCardNumberDesc?.substring(
                        card.bankCardNumberDesc!!.length-4,card.bankCardNumberDesc!!.length
                    )+")";
                }
                // The name passed to the listener leaves out the card type label and the credit
                // card note, keeping the bank name plus the last four characters.
                cardName=card.bankName+"("+ card.bankCardNumberDesc?.substring(
                    card.bankCardNumberDesc!!.length-4,card.bankCardNumberDesc!!.length
                )+")";
            }
            if(position==currentPosition)binding.right.setImageResource(R.mipmap.ic_check)
            else
                binding.right.setImageResource(R.mipmap.ic_uncheck)
            // These locals are captured by the click listener below, so each row reports the
            // values from its latest bind.
            bindCardId=card.id ?: ""
          // Only debit cards and the first-row balance with isBalanceFoot report taps, which
          // matches the dark text colour given to them above.
          if(CardType.DEBIT_CARD.equals(card.bankCardType)
              || (CardType.BALANCE.equals(card.bankCardType)&&position==0&&card.isBalanceFoot)
                ){
              binding.rl.setOnClickListener(object : View.OnClickListener {
                  override fun onClick(view: View?) {
                      if(onItemClickListener!=null){
                            onItemClickListener?.onItemClick(position, bindCardId, bankLogo, cardName);
                      }
                  }
              })
          }else{
                // A listener that does nothing replaces any listener left from an earlier bind of
                // this recycled view.
                binding.rl.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        // Unselectable cards swallow the click
                    }
                })
          }


            binding.setData(card)
        }
    }

    /**
     * Receives the tapped row's position, the card id, the logo value and the display name; the id
     * and logo are empty when the card's field is null or empty.
     */
    public interface OnItemClickListener{
        public fun onItemClick(position:Int, bindCardId:String, bankLogo:String, cardName:String)
    }
}

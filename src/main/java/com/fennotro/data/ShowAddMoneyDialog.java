/*
 * Builds and shows the add-money menu as an AlertDialog. It inflates one layout that holds a
 * tappable card for each payment method, sets each card's heading from the caller's message
 * strings, and shows or hides each card from the caller's boolean flags. It then wires every card
 * to close the dialog and open the matching add-money screen. The four gateway cards that offer
 * several payment modes pass their per-mode flags and messages as intent extras under one shared
 * key set. Each call builds a fresh dialog, and nothing is kept between calls.
 */
package com.fennotro.data;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.R;
import com.fennotro.add_money.AddMoney;
import com.fennotro.add_money.FundRequest;
import com.fennotro.add_money.SelectUPIApp;
import com.fennotro.add_money.cashfree.AddMoneyCashfree;
import com.fennotro.add_money.cashfree.AddMoneyCashfreeVPA;
import com.fennotro.add_money.hdfc_bank.AddMoneyHDFCBank;
import com.fennotro.add_money.icici_bank.AddMoneyICICI;
import com.fennotro.add_money.icici_bank.CollectPayRequest;
import com.fennotro.add_money.paytm.AddMoneyPaytm;
import com.fennotro.add_money.payumoney.AddMoneyPayUMoney;
import com.fennotro.add_money.phonepe.AddMoneyPhonePe;
import com.fennotro.add_money.qr_api.QrApiGateway;
import com.fennotro.add_money.razorpay.AddMoneyRazorpay;
import com.fennotro.add_money.razorpay.RazorpayAddMoneyUPI;
import com.fennotro.add_money.tez_gateway.TezGatewayPayment;
import com.fennotro.add_money.upi_all.UpiAllOrder;
import com.fennotro.add_money.upigateway.UpiPayment;
import com.fennotro.add_money.yes_bank.AddMoneyYesBank;
import com.fennotro.home.RTToRTTransfer;

import io.github.florent37.shapeofview.shapes.RoundRectView;

/**
 * Has only a static method and no fields, so callers use it without creating an instance.
 */
public class ShowAddMoneyDialog {
    /**
     * Inflates, configures and shows the menu in one pass, then returns before the user picks
     * anything; the choice is handled later by the click listeners. The same ctx is used for
     * inflation, the dialog builder and every startActivity call, so it must be able to host a
     * dialog and start activities, which normally means an Activity. Each flag that drives
     * visibility is unboxed by an if statement, so passing null for one of them throws a
     * NullPointerException before the dialog appears.
     */
    public static void showAddMoneyMenu(Context ctx, Boolean is_upi, String upi_message, Boolean is_upi_apps, String upi_apps_message,
                                        Boolean is_payment_gateway, String payment_gateway_message, Boolean isPG_Netbanking, Boolean isPG_DebitCard,
                                        Boolean isPG_CreditCard, Boolean isPG_UPI, Boolean isPG_Wallet, String Netbanking_Msg, String DebitCard_Msg,
                                        String CreditCard_Msg, String UPI_Msg, String Wallet_Msg, Boolean isPaytm_gateway, Boolean is_vpa, String vpa_message,
                                        Boolean is_paytm_payment_gateway, String paytm_payment_gateway_message, Boolean isPaytmPG_Netbanking,
                                        Boolean isPaytmPG_DebitCard, Boolean isPaytmPG_CreditCard, Boolean isPaytmPG_UPI, Boolean isPaytmPG_Wallet,
                                        String Paytm_Netbanking_Msg, String Paytm_DebitCard_Msg, String Paytm_CreditCard_Msg, String Paytm_UPI_Msg,
                                        String Paytm_Wallet_Msg, Boolean is_upi_gateway, String upi_gateway_msg, Boolean is_cf_payment_gateway,
                                        String cf_payment_gateway_message, Boolean isCF_Netbanking, Boolean isCF_CreditCard, Boolean isCF_DebitCard,
                                        Boolean isCF_UPI, Boolean isCF_Wallet, String cf_Netbanking_Msg, String cf_CreditCard_Msg, String cf_DebitCard_Msg,
                                        String cf_UPI_Msg, String cf_Wallet_Msg, Boolean is_cf_vpa, String cf_vpa_msg, Boolean is_cf_vpa_id,
                                        String vpa_id, Boolean is_icici_intent, Boolean is_icici_collect_pay, Boolean is_icici, String icici_intent_msg,
                                        String icici_collect_pay_msg, Boolean is_payu_payment_gateway, String payu_payment_gateway_message,
                                        Boolean isPayU_Netbanking, Boolean isPayU_CreditCard, Boolean isPayU_DebitCard, Boolean isPayU_UPI,
                                        Boolean isPayU_Wallet, String payU_Netbanking_Msg, String payU_CreditCard_Msg, String payU_DebitCard_Msg,
                                        String payU_UPI_Msg, String payU_Wallet_Msg, Boolean is_yes_bank_intent, String yes_bank_intent_msg,
                                        Boolean is_hdfc_bank_intent, String hdfc_bank_intent_msg, Boolean is_upi_all, String upi_all_msg,
                                        Boolean is_phonepe_payment_gateway, String phonepe_payment_gateway_message, Boolean is_tez_mode,
                                        String tez_mode_message, Boolean is_upi_api, String upi_api_message) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        // The view is inflated with a null parent because builder.setView attaches it later, so
        // the root's layout parameters are not resolved against a parent here.
        View view = LayoutInflater.from(ctx).inflate(R.layout.add_money_dialog, null);
        // Each card is looked up once and then reused for its visibility, its click listener and
        // the guard call at the end. An id that is missing from add_money_dialog would return null
        // and fail at its first use below.
        RoundRectView upiLayout = view.findViewById(R.id.upi_layout);
        RoundRectView bankLayout = view.findViewById(R.id.bank_layout);
        RoundRectView upiAppsLayout = view.findViewById(R.id.upi_apps_layout);
        RoundRectView vpaLayout = view.findViewById(R.id.vpa_layout);
        RoundRectView paymentGatewayLayout = view.findViewById(R.id.payment_gateway_layout);
        RoundRectView paytmPaymentGatewayLayout = view.findViewById(R.id.paytm_payment_gateway_layout);
        RoundRectView upiGatewayLayout = view.findViewById(R.id.upi_gateway_layout);
        RoundRectView cfPaymentGatewayLayout = view.findViewById(R.id.cf_payment_gateway_layout);
        RoundRectView cfVPALayout = view.findViewById(R.id.cf_vpa_layout);
        RoundRectView iciciIntentLayout = view.findViewById(R.id.icici_intent_layout);
        RoundRectView iciciCollectPayLayout = view.findViewById(R.id.icici_collect_pay_layout);
        RoundRectView payUPaymentGatewayLayout = view.findViewById(R.id.payu_payment_gateway_layout);
        RoundRectView yesBankIntentLayout = view.findViewById(R.id.yes_bank_intent_layout);
        RoundRectView iptLayout = view.findViewById(R.id.ipt_layout);
        RoundRectView hdfcBankIntentLayout = view.findViewById(R.id.hdfc_intent_layout);
        RoundRectView upiOrderLayout = view.findViewById(R.id.upi_all_layout);
        RoundRectView phonePeLayout = view.findViewById(R.id.phonepe_payment_gateway_layout);
        RoundRectView tezModeLayout = view.findViewById(R.id.tez_gateway_layout);
        RoundRectView upiLayoutApi = view.findViewById(R.id.qr_api_layout);

//        Payment Gateway Headings
        TextView UPITitle = view.findViewById(R.id.tvUPIMsg);
        TextView BankTitle = view.findViewById(R.id.tvBankMsg);
        TextView UPIAppTitles = view.findViewById(R.id.tvUPIAppMsg);
        TextView VPA_Title = view.findViewById(R.id.tvVPAMsg);
        TextView PaymentGatewayTitle = view.findViewById(R.id.tvPaymentGatewayMsg);
        TextView PaytmGatewayTitle = view.findViewById(R.id.tvPaytmPaymentGatewayMsg);
        TextView UPIGatewayTitle = view.findViewById(R.id.tvUPIGatewayMsg);
        TextView CFGatewayTitle = view.findViewById(R.id.tvCFPaymentGatewayMsg);
        TextView CFVPA_Title = view.findViewById(R.id.tvCfVPAMsg);
        TextView ICICIGatewayTitle = view.findViewById(R.id.tvICICIIntentMsg);
        TextView ICICICollectPayTitle = view.findViewById(R.id.tvICICICollectPayMsg);

        TextView PayUPaymentGatewayTitle = view.findViewById(R.id.tvPayUPaymentGatewayMsg);
        TextView YesBankGatewayTitle = view.findViewById(R.id.tvYesBankIntentMsg);
        TextView HDFCBankGatewayTitle = view.findViewById(R.id.tvHDFCIntentMsg);
        TextView UPIOrderTitle = view.findViewById(R.id.tvUPIAllMsg);
        TextView PhonePeGatewayTitle = view.findViewById(R.id.tvPhonePePaymentGatewayMsg);
        TextView tezGatewayTitle = view.findViewById(R.id.tvTezGatewayMsg);
        TextView UpiGatewayApi = view.findViewById(R.id.tvQrApiMsg);

        // Headings are set before visibility, so hidden cards still hold their text if they are
        // shown later. A null message leaves that heading empty, because TextView treats null text
        // as empty.
        UPITitle.setText(upi_message);
        UPIAppTitles.setText(upi_apps_message);
        VPA_Title.setText(vpa_message);
        PaymentGatewayTitle.setText(payment_gateway_message);
        PaytmGatewayTitle.setText(paytm_payment_gateway_message);
        UPIGatewayTitle.setText(upi_gateway_msg);
        CFGatewayTitle.setText(cf_payment_gateway_message);
        CFVPA_Title.setText(cf_vpa_msg);
        ICICIGatewayTitle.setText(icici_intent_msg);
        ICICICollectPayTitle.setText(icici_collect_pay_msg);
        PayUPaymentGatewayTitle.setText(payu_payment_gateway_message);
        YesBankGatewayTitle.setText(yes_bank_intent_msg);
        HDFCBankGatewayTitle.setText(hdfc_bank_intent_msg);
        UPIOrderTitle.setText(upi_all_msg);
        PhonePeGatewayTitle.setText(phonepe_payment_gateway_message);
        tezGatewayTitle.setText(tez_mode_message);
        UpiGatewayApi.setText(upi_api_message);

        // Each flag controls exactly one card: true shows it and false sets GONE. GONE removes the
        // card from layout, so the remaining cards close up instead of leaving blank space as
        // INVISIBLE would. For example, is_upi = false with is_upi_apps = true leaves only the UPI
        // apps card of the pair, taking no room for the hidden one.
        if(is_upi) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }

        if(is_upi_apps) {
            upiAppsLayout.setVisibility(View.VISIBLE);
        } else {
            upiAppsLayout.setVisibility(View.GONE);
        }

        if(is_vpa) {
            vpaLayout.setVisibility(View.VISIBLE);
        } else {
            vpaLayout.setVisibility(View.GONE);
        }

        if(is_payment_gateway) {
            paymentGatewayLayout.setVisibility(View.VISIBLE);
        } else {
            paymentGatewayLayout.setVisibility(View.GONE);
        }

        if(is_paytm_payment_gateway) {
            paytmPaymentGatewayLayout.setVisibility(View.VISIBLE);
        } else {
            paytmPaymentGatewayLayout.setVisibility(View.GONE);
        }

        if(is_upi_gateway) {
            upiGatewayLayout.setVisibility(View.VISIBLE);
        } else {
            upiGatewayLayout.setVisibility(View.GONE);
        }

        if(is_cf_payment_gateway) {
            cfPaymentGatewayLayout.setVisibility(View.VISIBLE);
        } else {
            cfPaymentGatewayLayout.setVisibility(View.GONE);
        }

        if(is_cf_vpa) {
            cfVPALayout.setVisibility(View.VISIBLE);
        } else {
            cfVPALayout.setVisibility(View.GONE);
        }

        if(is_icici_intent) {
            iciciIntentLayout.setVisibility(View.VISIBLE);
        } else {
            iciciIntentLayout.setVisibility(View.GONE);
        }

        if(is_icici_collect_pay) {
            iciciCollectPayLayout.setVisibility(View.VISIBLE);
        } else {
            iciciCollectPayLayout.setVisibility(View.GONE);
        }

        if(is_payu_payment_gateway) {
            payUPaymentGatewayLayout.setVisibility(View.VISIBLE);
        } else {
            payUPaymentGatewayLayout.setVisibility(View.GONE);
        }

        if(is_yes_bank_intent) {
            yesBankIntentLayout.setVisibility(View.VISIBLE);
        } else {
            yesBankIntentLayout.setVisibility(View.GONE);
        }

        iptLayout.setVisibility(View.GONE);

        if (is_hdfc_bank_intent){
            hdfcBankIntentLayout.setVisibility(View.VISIBLE);
        } else {
            hdfcBankIntentLayout.setVisibility(View.GONE);
        }

        if (is_upi_all){
            upiOrderLayout.setVisibility(View.VISIBLE);
        } else {
            upiOrderLayout.setVisibility(View.GONE);
        }

        if (is_phonepe_payment_gateway){
            phonePeLayout.setVisibility(View.VISIBLE);
        } else {
            phonePeLayout.setVisibility(View.GONE);
        }

        if (is_tez_mode){
            tezModeLayout.setVisibility(View.VISIBLE);
        } else {
            tezModeLayout.setVisibility(View.GONE);
        }
        if (is_upi_api){
            upiLayoutApi.setVisibility(View.VISIBLE);
        } else {
            upiLayoutApi.setVisibility(View.GONE);
        }

        // The dialog is created before any listener is attached because every listener captures
        // this final reference in order to dismiss it.
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        // getWindow is available once create has run. The window background is made transparent so
        // that only the rounded card shapes from the layout are drawn, not the default dialog
        // panel behind them.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Showing the dialog before the listeners are attached still works, because clicks are
        // delivered on the main thread only after this method has returned.
        dialog.show();

        // Every listener follows the same order: dismiss first, then start the target screen, so
        // the menu is not left open over the caller when the user comes back. The anonymous
        // classes read ctx and the other parameters directly. Java allows that only because none
        // of them is reassigned in this method, so adding an assignment to any captured parameter
        // would stop this from compiling.
        upiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(ctx, AddMoney.class);
                ctx.startActivity(intent);
            }
        });

        // No flag or heading is applied to the bank card in this method, so it keeps the
        // visibility the layout declares. A tap opens FundRequest with no extras.
        bankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent fundRequest = new Intent(ctx, FundRequest.class);
                ctx.startActivity(fundRequest);
            }
        });

        upiAppsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent upiApps = new Intent(ctx, SelectUPIApp.class);
                ctx.startActivity(upiApps);
            }
        });

        // Opens RazorpayAddMoneyUPI with no extras. Only the visibility flag is_vpa and the
        // heading vpa_message come from the caller.
        vpaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent vpaIntent = new Intent(ctx, RazorpayAddMoneyUPI.class);
                ctx.startActivity(vpaIntent);
            }
        });

        // Forwards this gateway's five mode flags and five messages. The flags are boxed Boolean
        // values, so Java picks the putExtra(String, Serializable) overload rather than the
        // boolean one. A receiver reading them with getBooleanExtra still gets the stored value. A
        // null flag is stored as null, and getBooleanExtra then returns its default.
        paymentGatewayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(ctx, AddMoneyRazorpay.class);
                intent.putExtra("netbanking", isPG_Netbanking);
                intent.putExtra("debit_card", isPG_DebitCard);
                intent.putExtra("upi", isPG_UPI);
                intent.putExtra("wallet", isPG_Wallet);
                intent.putExtra("credit_card", isPG_CreditCard);

                // Each message key pairs with a flag key: upi with upi_msg, netbanking with
                // nb_msg, credit_card with cc_msg, debit_card with dc_msg, and wallet with
                // wallet_msg.
                intent.putExtra("upi_msg", UPI_Msg);
                intent.putExtra("nb_msg", Netbanking_Msg);
                intent.putExtra("cc_msg", CreditCard_Msg);
                intent.putExtra("dc_msg", DebitCard_Msg);
                intent.putExtra("wallet_msg", Wallet_Msg);
                ctx.startActivity(intent);
            }
        });

        // Uses the same ten keys as the Razorpay card, filled with the Paytm values. If a key is
        // renamed here, AddMoneyPaytm must read the new name, or that mode's flag comes back as
        // its default.
        paytmPaymentGatewayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent paytmIntent = new Intent(ctx, AddMoneyPaytm.class);
                paytmIntent.putExtra("netbanking", isPaytmPG_Netbanking);
                paytmIntent.putExtra("debit_card", isPaytmPG_DebitCard);
                paytmIntent.putExtra("upi", isPaytmPG_UPI);
                paytmIntent.putExtra("wallet", isPaytmPG_Wallet);
                paytmIntent.putExtra("credit_card", isPaytmPG_CreditCard);

                paytmIntent.putExtra("upi_msg", Paytm_UPI_Msg);
                paytmIntent.putExtra("nb_msg", Paytm_Netbanking_Msg);
                paytmIntent.putExtra("cc_msg", Paytm_CreditCard_Msg);
                paytmIntent.putExtra("dc_msg", Paytm_DebitCard_Msg);
                paytmIntent.putExtra("wallet_msg", Paytm_Wallet_Msg);
                ctx.startActivity(paytmIntent);
            }
        });

        // The UPI gateway card is controlled by is_upi_gateway and opens UpiPayment with no
        // extras.
        upiGatewayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(ctx, UpiPayment.class);
                ctx.startActivity(intent);
            }
        });

        // Same key scheme, filled from the cf_ flags and messages. In the signature,
        // isCF_CreditCard comes before isCF_DebitCard, the reverse of the Razorpay pair, so a
        // caller that passes them in Razorpay order swaps the two modes on this screen without any
        // error.
        cfPaymentGatewayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent cashfreeIntent = new Intent(ctx, AddMoneyCashfree.class);

                cashfreeIntent.putExtra("netbanking", isCF_Netbanking);
                cashfreeIntent.putExtra("debit_card", isCF_DebitCard);
                cashfreeIntent.putExtra("upi", isCF_UPI);
                cashfreeIntent.putExtra("wallet", isCF_Wallet);
                cashfreeIntent.putExtra("credit_card", isCF_CreditCard);

                cashfreeIntent.putExtra("upi_msg", cf_UPI_Msg);
                cashfreeIntent.putExtra("nb_msg", cf_Netbanking_Msg);
                cashfreeIntent.putExtra("cc_msg", cf_CreditCard_Msg);
                cashfreeIntent.putExtra("dc_msg", cf_DebitCard_Msg);
                cashfreeIntent.putExtra("wallet_msg", cf_Wallet_Msg);
                ctx.startActivity(cashfreeIntent);
            }
        });

        // Passes the caller's vpa_id under the key vpa, even when it is null. The visibility of
        // this card depends only on is_cf_vpa.
        cfVPALayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent cashfreeVPAIntent = new Intent(ctx, AddMoneyCashfreeVPA.class);
                cashfreeVPAIntent.putExtra("vpa", vpa_id);
                ctx.startActivity(cashfreeVPAIntent);
            }
        });

        // ICICI intent and ICICI collect-pay are separate cards, each with its own flag and
        // heading. Each opens its own screen with no extras.
        iciciIntentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent iciciIntent = new Intent(ctx, AddMoneyICICI.class);
                ctx.startActivity(iciciIntent);
            }
        });

        iciciCollectPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent iciciCollectPayIntent = new Intent(ctx, CollectPayRequest.class);
                ctx.startActivity(iciciCollectPayIntent);
            }
        });

        // Same ten keys as the other multi-mode gateways, filled from the isPayU_ flags and the
        // payU_ messages, with the same pairing of flag and message keys.
        payUPaymentGatewayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(ctx, AddMoneyPayUMoney.class);
                intent.putExtra("netbanking", isPayU_Netbanking);
                intent.putExtra("debit_card", isPayU_DebitCard);
                intent.putExtra("upi", isPayU_UPI);
                intent.putExtra("wallet", isPayU_Wallet);
                intent.putExtra("credit_card", isPayU_CreditCard);

                intent.putExtra("upi_msg", payU_UPI_Msg);
                intent.putExtra("nb_msg", payU_Netbanking_Msg);
                intent.putExtra("cc_msg", payU_CreditCard_Msg);
                intent.putExtra("dc_msg", payU_DebitCard_Msg);
                intent.putExtra("wallet_msg", payU_Wallet_Msg);
                ctx.startActivity(intent);
            }
        });

        // Controlled by is_yes_bank_intent; the card opens AddMoneyYesBank with no extras.
        yesBankIntentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(ctx, AddMoneyYesBank.class);
                ctx.startActivity(intent);
            }
        });

        iptLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent rtToRTTransfer = new Intent(ctx, RTToRTTransfer.class);
                ctx.startActivity(rtToRTTransfer);
            }
        });
        // The HDFC, UPI-all, PhonePe and Tez cards below follow the single-screen pattern. Each is
        // shown by its own flag and opens its own screen with no extras, so those screens must get
        // any further data some other way.
        hdfcBankIntentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(ctx, AddMoneyHDFCBank.class);
                ctx.startActivity(intent);
            }
        });
        upiOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(ctx, UpiAllOrder.class);
                ctx.startActivity(intent);
            }
        });
        phonePeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(ctx, AddMoneyPhonePe.class);
                ctx.startActivity(intent);
            }
        });
        tezModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(ctx, TezGatewayPayment.class);
                ctx.startActivity(intent);
            }
        });
        // The QR API card is shown by is_upi_api, titled from upi_api_message, and opens
        // QrApiGateway.
        upiLayoutApi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(ctx, QrApiGateway.class);
                ctx.startActivity(intent);
            }
        });
        // Runs last, once every card has its listener. It receives seventeen of the cards by name,
        // so a card added to the menu is passed to ClickGuard only if it is also added to this
        // argument list.
        ClickGuard.guard(upiLayout,bankLayout,upiAppsLayout,vpaLayout,paymentGatewayLayout,paytmPaymentGatewayLayout,upiGatewayLayout,
                cfPaymentGatewayLayout,cfVPALayout,iciciIntentLayout,iciciCollectPayLayout,payUPaymentGatewayLayout,yesBankIntentLayout,
                iptLayout,hdfcBankIntentLayout,tezModeLayout,upiLayoutApi);
    }
}

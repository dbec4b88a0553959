/*
 * Holds one stock's quote and trading details and fills them from another instance or from a
 * recent-search record. The no-argument constructor and clear share one reset path, which gives
 * empty strings, zero prices and a lot size of -1. Filling from a record comes in two forms.
 * setValuesFromRecent overwrites only the fields the record supplies and swallows errors.
 * setStockInfo and the record constructor replace every quote field, substitute zeros for missing
 * values and let parse errors escape.
 */
package com.telvezo.struct;

import com.talrotia.storage.struct.RecentSearchStruct;
import com.talrotia.utilities.StockFormatter;
import com.nortavo.android.ConnectionTool;

public class StockInfoStruct {

	/**
	 * These initializers matter only for the record constructor, which never sets clicks or
	 * timestamp and so leaves 0 and null; the other constructors overwrite every field.
	 */
	private String stockCode	= null;
	private String stockName	= null;
	private double nominalPrice	= 0.0;
	private int lotSize			= -1;
	private int spreadType		= 0;
	private String currency		= null;

	private double bidPrice		= 0.0;
	private double askPrice		= 0.0;
	private int clicks			= 0;
	private String timestamp	= null;
	
	public StockInfoStruct() {
    	resetDefaultValue();
	}

    /**
     * Currency is copied through getCurrency, so a source holding null becomes "" and "ABCDE"
     * becomes "ABC"; every other field is copied as stored.
     */
    public void setValues(StockInfoStruct inStruct) {
        this.stockCode = inStruct.getStockCode();
        this.stockName = inStruct.getStockName();
        this.nominalPrice = inStruct.getNominalPrice();
        this.lotSize = inStruct.getLotSize();
        this.spreadType = inStruct.getSpreadType();
        this.currency = inStruct.getCurrency();
        this.bidPrice = inStruct.getBidPrice();
        this.askPrice = inStruct.getAskPrice();
        this.clicks = inStruct.getClicks();
        this.timestamp = inStruct.getTimestamp();

    }
	
    public void setValuesFromRecent(RecentSearchStruct rss) {
        try {
            String stockCodeStr = rss.getCode();
            // Each field changes only when the record gives a non-empty value; otherwise the
            // current value stays.
            if (stockCodeStr != null && !"".equals(stockCodeStr)) {
                this.stockCode = StockFormatter.formatCode(stockCodeStr);
            }
            
            // The guard tests getName, but the stored name comes from the language-specific
            // getter; any language other than "sc" or "tc" falls back to the English name.
            if (rss.getName() != null && !"".equals(rss.getName())) {
            	if (ConnectionTool.checkLan("sc")) {
            		this.stockName = rss.getName_sc();
            	} else if (ConnectionTool.checkLan("tc")) {
            		this.stockName = rss.getName_tc();
            	} else if (ConnectionTool.checkLan("en")) {
            		this.stockName = rss.getName_eng();
            	} else {
            		this.stockName = rss.getName_eng();
            	} 
            }

            String lotSizeStr = rss.getBoardLot();
            if (lotSizeStr != null && !"".equals(lotSizeStr)) {
                // A non-numeric board lot throws inside the try, so spreadType and currency below
                // are skipped and keep their old values.
                this.lotSize = Integer.parseInt(lotSizeStr);
            }
            
            String spreadTypeStr = rss.getSpreadType();
            if (spreadTypeStr != null && !"".equals(spreadTypeStr)) {
                this.spreadType = Integer.parseInt(spreadTypeStr);
            }
            
            String currencyStr = rss.getCurrency();
            if (currencyStr != null && !"".equals(currencyStr)) {
                this.currency = currencyStr;
            }
        } catch (Exception e) {
        }
    }
	
	public StockInfoStruct(StockInfoStruct inStruct) {
	    setValues(inStruct);
	 }
	 
	public void setStockInfo(RecentSearchStruct rss) {
		// Stores the code unformatted, unlike setValuesFromRecent, which passes it through
		// StockFormatter.formatCode.
		this.stockCode = rss.getCode();	
	
		if (ConnectionTool.checkLan("sc")) {
			this.stockName = rss.getName_sc();
		} else if (ConnectionTool.checkLan("tc")) {
			this.stockName = rss.getName_tc();
		} else if (ConnectionTool.checkLan("en")) {
			this.stockName = rss.getName_eng();
		} else {
			this.stockName = rss.getName_eng();
		}

		// Missing values default to zero, so an absent board lot gives 0 rather than the reset
		// value -1; a non-numeric value throws NumberFormatException after the earlier fields have
		// already changed.
		this.nominalPrice = Double.parseDouble(rss.getNominal() == null ? "0.0" : rss.getNominal());
		this.lotSize = Integer.parseInt(rss.getBoardLot() == null ? "0" : rss.getBoardLot());
		this.spreadType	= Integer.parseInt(rss.getSpreadType() == null ? "0" : rss.getSpreadType());
		this.currency = rss.getCurrency() == null ? "" : rss.getCurrency();
		this.bidPrice = Double.parseDouble(rss.getBid() == null ? "0.0" : rss.getBid());
		this.askPrice = Double.parseDouble(rss.getAsk() == null ? "0.0" : rss.getAsk());
	}
		 
    /**
     * Fills the same fields as setStockInfo; clicks and timestamp keep their field initializers, 0
     * and null.
     */
    public StockInfoStruct(RecentSearchStruct rss) {
    	this.stockCode = rss.getCode();	
    	
    	if (ConnectionTool.checkLan("sc")) {
    		this.stockName = rss.getName_sc();
    	} else if (ConnectionTool.checkLan("tc")) {
    		this.stockName = rss.getName_tc();
    	} else if (ConnectionTool.checkLan("en")) {
    		this.stockName = rss.getName_eng();
    	} else {
    		this.stockName = rss.getName_eng();
    	}

    	this.nominalPrice = Double.parseDouble(rss.getNominal() == null ? "0.0" : rss.getNominal());
    	this.lotSize = Integer.parseInt(rss.getBoardLot() == null ? "0" : rss.getBoardLot());
    	this.spreadType	= Integer.parseInt(rss.getSpreadType() == null ? "0" : rss.getSpreadType());
    	this.currency = rss.getCurrency() == null ? "" : rss.getCurrency();
    	this.bidPrice = Double.parseDouble(rss.getBid() == null ? "0.0" : rss.getBid());
    	this.askPrice = Double.parseDouble(rss.getAsk() == null ? "0.0" : rss.getAsk());
    }

	private void resetDefaultValue() {
		this.stockCode		= "";
		this.stockName		= "";
		this.nominalPrice	= 0.0;
		// -1 here differs from the 0 that the record paths store for a missing board lot.
		this.lotSize		= -1;
		spreadType		= 0;
		askPrice = 0.0;
		bidPrice = 0.0;
		clicks = 0;
		timestamp = "";
		currency = "";
	}

    public void clear() {
        resetDefaultValue();
    }

	public String getStockCode() {
		return stockCode;
	}

	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}

	public String getStockName() {
		return stockName;
	}

	public void setStockName(String stockName) {
		this.stockName = stockName;
	}

	public double getNominalPrice() {
		return nominalPrice;
	}

	public void setNominalPrice(double nominalPrice) {
		this.nominalPrice = nominalPrice;
	}

	public int getLotSize() {
		return lotSize;
	}

	public void setLotSize(int lotSize) {
		this.lotSize = lotSize;
	}

	public int getSpreadType() {
		return spreadType;
	}

	public void setSpreadType(int spreadType) {
		this.spreadType = spreadType;
	}

	public String getCurrency() {
		// Trims to the first three characters and maps null to empty, so "ABCDE" reads "ABC";
		// setCurrency stores the full value.
		return (currency == null ? "" : (currency.length() > 3 ? currency.substring(0, 3) : currency));
	}

	public double getBidPrice() {
		return bidPrice;
	}

	public void setBidPrice(double bidPrice) {
		this.bidPrice = bidPrice;
	}

	public double getAskPrice() {
		return askPrice;
	}

	public void setAskPrice(double askPrice) {
		this.askPrice = askPrice;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public int getClicks() {
		return clicks;
	}

	public void setClicks(int clicks) {
		this.clicks = clicks;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
}

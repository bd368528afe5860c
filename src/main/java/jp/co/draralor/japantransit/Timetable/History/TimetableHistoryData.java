/*
 * Holds one row of the timetable_history table as plain fields, filled by the activity's
 * loadSQLite. The adapter shows departure, line, direction and the formatted search_date,
 * result_json is the saved result handed back to the parser on a tap, and _id is the key used to
 * delete the row.
 */
package jp.co.draralor.japantransit.Timetable.History;

public class TimetableHistoryData {

	private int _id;
	private String departure;
	private String line;
	private String direction;
	private String search_date;
	private String result_json;

	public void set_id(int _id){
		this._id = _id;
	}

	public int get_id(){
		return _id;
	}

	public void setDeparture(String departure){
		this.departure = departure;
	}

	public String getDeparture(){
		return departure;
	}

	public void setLine(String line){
		this.line = line;
	}

	public String getLine(){
		return line;
	}

	public void setDirection(String direction){
		this.direction = direction;
	}

	public String getDirection(){
		return direction;
	}

	public void setSearch_date(String search_date){
		this.search_date = search_date;
	}

	public String getSearch_date(){
		return search_date;
	}

	public void setResult_json(String result_json){
		this.result_json = result_json;
	}

	public String getResult_json() {
		return result_json;
	}

}

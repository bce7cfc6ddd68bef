{
	"data": [
		{"url_image": "https://moreapps.example/Android/icons/red.png", "packagename": "com.game.garagames", "name": "Gara Games", "url_click": "https://moreapps.example/Android/click.php?app=garagames"},
		{"url_image": "https://moreapps.example/Android/icons/green.png", "packagename": "com.example.notes", "name": "Notes", "url_click": ""},
		{"url_image": "https://moreapps.example/Android/icons/blue.png", "packagename": "com.example.radio", "name": "Radio <b>FM</b>", "url_click": "https://moreapps.example/Android/click.php?app=radio"}
	],
	"DATA": [
		{"LINK_ICON": "https://moreapps.example/Android/icons/red.png", "PACKAGE": "com.game.garagames", "NAME_APP": "Gara Games", "LINK_CLICK": "https://moreapps.example/Android/click.php?app=garagames"},
		{"LINK_ICON": "https://moreapps.example/Android/icons/green.png", "PACKAGE": "com.example.notes", "NAME_APP": "Notes", "LINK_CLICK": ""},
		{"LINK_ICON": "https://moreapps.example/Android/icons/blue.png", "PACKAGE": "com.example.radio", "NAME_APP": "Radio <b>FM</b>", "LINK_CLICK": "https://moreapps.example/Android/click.php?app=radio"}
	]
}
